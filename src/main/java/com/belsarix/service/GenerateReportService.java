/*
 * Builds a group's report as a paged PDF or a CSV file, with up to three optional sections:
 * expenses, positive balances between members, and a per-member summary. Balances and the summary
 * are converted to the group's default currency through the DAO and the report service. PDF
 * drawing shares one cursor, pagePointer, which every plotting step reads and moves. Each section
 * must therefore run title, then header, then rows: the title starts a page, the header draws one
 * band of boxes, and the row drawer lays boxes out below it, finishing and opening pages as they
 * fill. CSV output writes a header, data rows and a spacer block per section through one
 * CSVWriter.
 */
package com.belsarix.service;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;

import androidx.core.content.ContextCompat;

import com.belsarix.R;
import com.belsarix.dao.AppDAO;
import com.belsarix.dao.AppDAOImpl;
import com.belsarix.dto.Balance;
import com.belsarix.dto.ExpenseSummary;
import com.belsarix.dto.Member;
import com.belsarix.dto.PagePointer;
import com.belsarix.dto.Payer;
import com.belsarix.dto.SummaryReport;
import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.TimeZone;

/**
 * Page geometry and the drawing cursor are instance fields, so the PDF methods of one instance
 * share them, and two reports drawn at once on the same instance would move the same cursor.
 */
public class GenerateReportService {
    private static final int PERMISSION_REQUEST_CODE = 200;

    ReportService reportService;
    Context context;
    ArrayList<Balance> balances;
    AppDAO dao;
    ArrayList<ExpenseSummary> expenses = new ArrayList<>();
    /**
     * Cursor in page points: x is the left edge of the next box, y is the top of the next row or
     * the title baseline. Each draw method resets it at its start and moves it after every box or
     * line.
     */
    PagePointer pagePointer;

    /**
     * Every page is 648 by 792 points, which is 9 by 11 inches at 72 points per inch. Each
     * PageInfo in this class is built with page number 1.
     */
    int pageWidth = 648, pageHeight = 792;
    /**
     * MARGIN is set in the constructor. headerHeight is the height of the column header band; its
     * space is also reserved at the top of continuation pages, though no header is redrawn there.
     */
    int MARGIN, headerHeight = 40;
    /**
     * padding insets text inside boxes and adds to each fixed row height; lineGap separates
     * stacked lines inside expense rows.
     */
    int padding = 5;
    int lineGap = 5;
    /**
     * Section titles. Their measured height also decides where the first page's rows begin.
     */
    String titleExpense = "Expenses", titleBalance = "Balances", titleSummary = "Summary";

    /**
     * The cursor starts at (0, 0); generatePDFReport moves it to the top-left margin before any
     * drawing.
     */
    public GenerateReportService(Context context){
        this.context = context;
        this.reportService = new ReportService();
        this.balances = new ArrayList<>();
        this.dao = new AppDAOImpl(context);
        this.pagePointer = new PagePointer(0, 0);
        // 648 * 0.05 = 32.4, which the cast truncates to 32, leaving 584 points of usable width
        // between the side margins.
        MARGIN = (int)(pageWidth * 0.05);
    }

    /**
     * Looks up a rate for each distinct currency the group uses, keyed by currency code, relative
     * to the given target currency. plotExpensesCSV multiplies each expense amount by the rate of
     * that expense's own currency.
     */
    HashMap<String, Float> getExchangeRate(long gid, String currency){
        Set<String> currencyList = dao.getDistinctCurrencies(gid);
        return dao.getExchangeRates(currency, currencyList);
    }

    /**
     * The local list shadows the field of the same name, and only the local is filled and
     * returned.
     */
    ArrayList<Balance> getBalances(long gid, String currency){
        ArrayList<Balance> balances = new ArrayList<>();

        HashMap<String, Float> conversionMap = getExchangeRate(gid, currency);
        ArrayList<Balance> allBalances = reportService.getBalanceBySingleCurrency(context, gid, currency, conversionMap);
        for (Balance b : allBalances) {
            // Keeps strictly positive amounts, so zero and negative balances never reach either
            // report.
            if (b.getAmount() > 0) {
                balances.add(b);
            }
        }
        return balances;
    }

    /**
     * A fresh Paint with the default typeface measures the text. The callers use the bound's
     * height as their line height, although they draw with bold or other paints.
     */
    private Rect getTextBounds(String text, float textSize) {
        Paint paint = new Paint();
        Rect rect = new Rect();
        paint.setTypeface(Typeface.DEFAULT);
        paint.setTextSize(textSize);
        paint.getTextBounds(text, 0, text.length(), rect);
        return rect;
    }

    /**
     * Opens a new page, so every section begins on its own page. PdfDocument allows one open page
     * at a time, and each draw method finishes its last page before the next section calls this.
     * The returned page is still open.
     */
    private PdfDocument.Page plotTitle(PdfDocument pdfDocument, String title){
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, 1).create();
        PdfDocument.Page page = pdfDocument.startPage(pageInfo);
        Rect recTitle = getTextBounds(title, 20);
        // Centers the title horizontally. For example, a title 80 points wide starts at (648 - 80)
        // / 2 = 284.
        int textXCoord = (pageWidth - recTitle.width())/2;
        Canvas canvas = page.getCanvas();
        Paint titlePaint = new Paint();
        titlePaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
        titlePaint.setTextSize(20);
        titlePaint.setColor(ContextCompat.getColor(context, R.color.text_color_grey_3));
        canvas.drawText(title, textXCoord, pagePointer.getY(), titlePaint);
        // Only y moves, by the title height, so the header band that follows starts just under the
        // title.
        pagePointer.setY(pagePointer.getY() + recTitle.height());
        return page;
    }

    private PdfDocument.Page plotExpenseTitle(PdfDocument pdfDocument){
        return plotTitle(pdfDocument, this.titleExpense);
    }
    private PdfDocument.Page plotBalancesTitle(PdfDocument pdfDocument){
        return plotTitle(pdfDocument, this.titleBalance);
    }
    private PdfDocument.Page plotSummaryTitle(PdfDocument pdfDocument){
        return plotTitle(pdfDocument, this.titleSummary);
    }

    /**
     * Splits the usable width evenly across the columns. It draws one outlined box of headerHeight
     * per column and advances x by one section per box. y stays unchanged, and x is left past the
     * last column for the draw method to reset.
     */
    private PdfDocument.Page plotHeader(PdfDocument.Page page, String[] columns) {
        // Integer division drops the remainder: 584 / 3 = 194 for three columns, and 584 / 4 = 146
        // for four.
        int sectionWidth = (pageWidth - (MARGIN * 2)) / columns.length;

        // getting header height
        String columnOneName = columns[0];
        // The first column's name sets the baseline for every header cell, so all header texts sit
        // on one line.
        Rect headerRect = getTextBounds(columnOneName, 18);

        Canvas canvas = page.getCanvas();

        for (int index=0; index < columns.length; index++) {
            String header = columns[index];

            // Create style
            Paint rectPaint = new Paint();
            Paint headerTextPaint = new Paint();

            headerTextPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            headerTextPaint.setTextSize(18);
            headerTextPaint.setColor(ContextCompat.getColor(context, R.color.text_color_grey_3));

            rectPaint.setColor(ContextCompat.getColor(context, R.color.text_color_grey_2));
            rectPaint.setStyle(Paint.Style.STROKE);

            Rect headerBoxRect = new Rect(
                    pagePointer.getX(),
                    pagePointer.getY(),
                    pagePointer.getX() + sectionWidth,
                    pagePointer.getY() + headerHeight
            );

            // Draw
            canvas.drawRect(headerBoxRect, rectPaint);
            // Text is inset 10 points from the box's left edge, with its baseline one text height
            // plus padding below the box top.
            canvas.drawText(header, pagePointer.getX()+10, pagePointer.getY()+headerRect.height()+padding, headerTextPaint);

            pagePointer.setX(pagePointer.getX() + sectionWidth);
        }
        return page;
    }

    private PdfDocument.Page plotExpenseHeader(PdfDocument.Page page){
        String[] columns = new String[]{"Expense Detail", "Who Paid", "To Whom"};
        return plotHeader(page, columns);
    }

    private PdfDocument.Page plotBalancesHeader(PdfDocument.Page page){
        String[] columns = new String[]{"Who has to pay", "To whom", "How much"};
        return plotHeader(page, columns);
    }

    private PdfDocument.Page plotSummaryHeader(PdfDocument.Page page){
        String[] columns = new String[]{"Member", "Has to pay", "Has to get", "Net Spent"};
        return plotHeader(page, columns);
    }

    /**
     * Every row has the same height, three text lines plus padding, and each row holds three boxes
     * of one text line each. The page-break test counts rows instead of reading the cursor.
     */
    private void drawBalancesReport(PdfDocument pdfDocument, PdfDocument.Page page, ArrayList<Balance> balances) {
        int availableWidth = (pageWidth - (MARGIN * 2));
        int numberOfColumns = 3;
        int sectionWidth = availableWidth/numberOfColumns;
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, 1).create();

        int rowCount = 0;

        Paint rectPaint = new Paint();
        rectPaint.setColor(ContextCompat.getColor(context, R.color.text_color_grey_2));
        rectPaint.setStyle(Paint.Style.STROKE);

        Paint textPaint = new Paint();
        textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
        textPaint.setTextSize(20);
        textPaint.setColor(ContextCompat.getColor(context, R.color.text_color_grey_4));

        ArrayList<Integer> rowHeightList = new ArrayList<>();

        Rect headingTextBounds = getTextBounds(titleBalance, 20);
        int totalHeightExpenseHeader = headingTextBounds.height();
        Rect headerRect = getTextBounds("Balances", 18);
        // The first row starts below the margin, the title and the header band: y = 32 + 40 +
        // title height, the bottom of the band drawn by plotHeader.
        pagePointer.set(MARGIN, MARGIN + headerHeight + totalHeightExpenseHeader);

        for(Balance balance : balances) {
            Canvas canvas = page.getCanvas();

            String whoHasToPay = balance.getPayerName();
            String toWhom = balance.getMemberName();
            // Concatenation prints the float through Java's default formatting. A symbol $ with an
            // amount of 10 gives "$10.0", and 12.5 gives "$12.5".
            String amount = balance.getSymbol() + balance.getAmount();

            int rowHeight = (headerRect.height() * 3) + (2 * padding);
            // The rows drawn, the current one, the header band and the title must end above the
            // bottom margin. Example, with a row height of 49 and a title height of 15: 49 * 13 +
            // 64 + 40 + 15 = 756 fits, but 49 * 14 + 119 = 805 exceeds 792, so the 14th row opens
            // a new page.
            int totalHeightOfAllRows = rowHeight * (rowCount + 1) + (MARGIN * 2) + headerHeight + totalHeightExpenseHeader;
            // Sum of the row heights already on this page. Columns two and three use it to put
            // their tops level with column one.
            int cumulativeHeightOfAllPreviousRows = 0;
            for (Integer h : rowHeightList) {
                cumulativeHeightOfAllPreviousRows += h;
            }

            // check if page completes, create a new one if it does
            if (totalHeightOfAllRows > pageHeight) {
                pdfDocument.finishPage(page);
                page = pdfDocument.startPage(pageInfo);
                canvas = page.getCanvas();
                rowHeightList.clear();
                rowCount = 0;
                cumulativeHeightOfAllPreviousRows = 0;
                // Zeroing the title height drops it from both the break test and the row positions
                // on every later page. With a row height of 49, a later page holds 14 rows (49 *
                // 14 + 104 = 790), and a 15th would reach 839.
                totalHeightExpenseHeader = 0;
                pagePointer.setY(MARGIN + headerHeight);
            }
            // section 1
            // person
            Rect personColumn = new Rect(pagePointer.getX(), pagePointer.getY(), pagePointer.getX() + sectionWidth, pagePointer.getY() + rowHeight);                      // box
            canvas.drawRect(personColumn, rectPaint);
            // The first column shows the balance's member name and the second its payer name. The
            // CSV output uses the same order.
            canvas.drawText(toWhom, pagePointer.getX() + padding, pagePointer.getY() + padding+ headerRect.height(), textPaint);

            // y is recomputed from the page's row sum rather than from the cursor, giving the same
            // row top for each column.
            pagePointer.set(MARGIN + sectionWidth, MARGIN + headerHeight + cumulativeHeightOfAllPreviousRows + totalHeightExpenseHeader);

            Rect columnTwo = new Rect(pagePointer.getX(), pagePointer.getY(), pagePointer.getX() + sectionWidth, pagePointer.getY() + rowHeight);      // box
            canvas.drawRect(columnTwo, rectPaint);
            canvas.drawText(whoHasToPay, pagePointer.getX() + padding, pagePointer.getY() + padding + headerRect.height(), textPaint);

            pagePointer.set(MARGIN + (sectionWidth * 2), MARGIN + headerHeight + cumulativeHeightOfAllPreviousRows + totalHeightExpenseHeader);   // amount - box

            Rect columnThree = new Rect(pagePointer.getX(), pagePointer.getY(), pagePointer.getX() + sectionWidth, pagePointer.getY() + rowHeight);    // box
            canvas.drawRect(columnThree, rectPaint);
            canvas.drawText(amount, pagePointer.getX() + padding, pagePointer.getY() + headerRect.height() + padding, textPaint);

            rowCount += 1;
            rowHeightList.add(rowHeight);
            int totalHeight = 0;
            for (Integer h : rowHeightList) {
                totalHeight += h;
            }

            // Moves the cursor to the next row's top: the sum of all rows on this page, below the
            // band and, on the first page only, the title.
            pagePointer.set(MARGIN, MARGIN + headerHeight + totalHeight + totalHeightExpenseHeader);
        }

        // Finishes the last open page. With no balances, this is the page that holds only the
        // title and the header.
        pdfDocument.finishPage(page);
    }

    /**
     * Unlike balances, each expense row is as tall as its tallest column. Column one stacks the
     * comment, date and paid amount. Columns two and three list one line per payer and one per
     * member share.
     */
    private void drawExpenseReport(PdfDocument pdfDocument, PdfDocument.Page page, ArrayList<ExpenseSummary> expenses) {
        int sectionWidth = (pageWidth - (MARGIN * 2))/3;
        // Stored creation dates are parsed as UTC; the display format keeps the device's default
        // time zone.
        DateFormat gmtDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        gmtDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        DateFormat displayDateFormat = new SimpleDateFormat("dd MMM, yyyy hh:mm a");
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, 1).create();
        int rowCounter = 0;
        Paint rectPaint = new Paint();
        ArrayList<Integer> rowHeightList = new ArrayList<>();
        Rect headingTextBounds = getTextBounds(titleExpense, 20);
        int totalHeightExpenseHeader = headingTextBounds.height();
        Paint textPaint = new Paint();
        textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
        textPaint.setTextSize(18);
        textPaint.setColor(ContextCompat.getColor(context, R.color.text_color_grey_4));
        Rect headerRect = getTextBounds("Expense", 18);
        rectPaint.setColor(ContextCompat.getColor(context, R.color.text_color_grey_2));
        rectPaint.setStyle(Paint.Style.STROKE);
        pagePointer.set(MARGIN, MARGIN + headerHeight + totalHeightExpenseHeader);
        for(ExpenseSummary expense : expenses) {
            Canvas canvas = page.getCanvas();
            String currency = expense.getSymbol();
            String comment = expense.getComment();
            String creationDate = expense.getCreation_date();
            String paidAmount = "Paid: " + currency + expense.getAmount();

            Rect textBounds = getTextBounds("Expense", 18);
            int expenseColHeight = textBounds.height();
            int expenseStackHeight = expenseColHeight * 3;
            int expenseStackHeightWithPadding = expenseStackHeight + (2 * padding);
            HashMap<String, Float> memberPayerMap = expense.getPayers();
            HashMap<String, Float> membersMap = expense.getMembers();
            int payerColHeight = expenseColHeight * memberPayerMap.size();
            int payerColWithPadding = payerColHeight + (2 * padding) + (memberPayerMap.size() * lineGap);
            int membersColHeight = expenseColHeight * membersMap.size();
            int membersStackWithPadding = membersColHeight + (2 * padding) + (membersMap.size() * lineGap);
            // The row height is the tallest column. With a text height of 13: column one is 39 +
            // 10 + 15 = 64; two payers give 26 + 10 + 10 = 46; four members give 52 + 10 + 20 =
            // 82, so the row is 82.
            int stackHeight = Math.max(expenseStackHeightWithPadding + (lineGap * 3), Math.max(payerColWithPadding, membersStackWithPadding));
            int currentRowHeight = 0;
            if (rowCounter != 0) {
                if (rowHeightList.isEmpty() == true) {
                    // To check if we are on a new page or not a rare situation, but just in case
                    currentRowHeight = 0;
                } else {
                    // rowCounter and rowHeightList are reset together and grow together, so the
                    // counter always indexes the previous row on this page.
                    currentRowHeight = rowHeightList.get(rowCounter-1);
                }
            }
            int cumulativeHeightOfAllPreviousRows = 0;
            for (Integer h : rowHeightList) {
                cumulativeHeightOfAllPreviousRows += h;
            }
            // The previous row's height enters twice, as currentRowHeight and inside the sum, and
            // headerHeight is not added. For example, with 500 already used, a last row of 82, a
            // new row of 82 and a title of 15: 82 + 82 + 500 + 15 + 64 = 743, which stays on the
            // page.
            boolean startNewPage = (stackHeight + currentRowHeight + cumulativeHeightOfAllPreviousRows + totalHeightExpenseHeader + (MARGIN * 2)) > pageHeight;
            // check if page completes, create a new one if it does
            if (startNewPage) {
                pdfDocument.finishPage(page);
                page = pdfDocument.startPage(pageInfo);
                canvas = page.getCanvas();
                rowHeightList.clear();
                rowCounter = 0;
                cumulativeHeightOfAllPreviousRows = 0;
                // As in the balances table, the title height drops out so later pages begin rows
                // at 72.
                totalHeightExpenseHeader = 0;
                pagePointer.setY(MARGIN + headerHeight);
            }
            // currently not starting at the top, rather we have divided it by margin, check if it should match with the margin
            Rect columnOne = new Rect(pagePointer.getX(), pagePointer.getY(), pagePointer.getX()+sectionWidth, pagePointer.getY() + stackHeight);
            // Outlines of all three columns use the shared stackHeight, so the boxes line up even
            // when their contents differ in height.
            canvas.drawRect(columnOne, rectPaint);
            canvas.drawText(comment, pagePointer.getX()+padding, pagePointer.getY()+padding+headerRect.height(), textPaint);
            // now in section 1 lower - should plot, amount, date
            pagePointer.setX(MARGIN + padding);
            // date, multiply height with 1
            pagePointer.setY(pagePointer.getY()+expenseColHeight + lineGap);
            // Empty until parsing succeeds.
            String formattedDate = "";
            // The stored UTC time is shown in the device's time zone, as the expenses tab shows
            // it. Text that does not match "yyyy-MM-dd HH:mm:ss" is shown exactly as stored.
            try {
                formattedDate = displayDateFormat.format(gmtDateFormat.parse(creationDate));
            } catch (ParseException e) {
                formattedDate = creationDate;
            }
            // Each stacked line sits lineGap plus one text height below the cursor, which has
            // already moved down one line and gap.
            canvas.drawText(formattedDate, pagePointer.getX(), pagePointer.getY()+lineGap+headerRect.height(), textPaint);
            // total spent amount, multiply height with 2
            pagePointer.setY(pagePointer.getY()+expenseColHeight+ lineGap);
            // The paid amount is the expense's own amount in its own currency symbol; no
            // conversion is applied in the PDF.
            canvas.drawText(paidAmount, pagePointer.getX(), pagePointer.getY()+lineGap+headerRect.height(), textPaint);
            // section 2 upper
            // Rows
            pagePointer.set(MARGIN+sectionWidth, MARGIN + headerHeight + cumulativeHeightOfAllPreviousRows + totalHeightExpenseHeader);
            // The cursor was moved down while drawing column one, so column two's top is rebuilt
            // from the row sum.
            Rect columnTwo = new Rect(pagePointer.getX(), pagePointer.getY(), pagePointer.getX()+sectionWidth, pagePointer.getY() + stackHeight);
            canvas.drawRect(columnTwo, rectPaint);

            // start iterating
            for(String person: memberPayerMap.keySet()) {
                // Lines follow HashMap iteration order, which is not insertion or name order. Each
                // line moves down by one text height plus lineGap.
                float amount = memberPayerMap.get(person);
                String paid = currency + amount;
                String personWhoPaid = person + ": " + paid;
                // Payer lines take the form "name: " followed by the symbol and the float amount.
                canvas.drawText(personWhoPaid, pagePointer.getX()+padding, pagePointer.getY()+lineGap+headerRect.height(), textPaint);
                pagePointer.setY(pagePointer.getY()+expenseColHeight+ lineGap);
            }
            // section 3  upper
            pagePointer.set(MARGIN+(2*sectionWidth), MARGIN + headerHeight + cumulativeHeightOfAllPreviousRows + totalHeightExpenseHeader);
            // Column three also restarts at the row top computed from the page sum.
            Rect columnThree = new Rect(pagePointer.getX(), pagePointer.getY(), pagePointer.getX()+sectionWidth, pagePointer.getY() + stackHeight);
            canvas.drawRect(columnThree, rectPaint);

            // start iterating
            for(String member: membersMap.keySet()) {
                // Each share line reuses the expense's currency symbol.
                float amount = membersMap.get(member);
                String paidByMember = currency + amount;
                String memberShare = member + ": " + paidByMember;
                canvas.drawText(memberShare, pagePointer.getX()+padding, pagePointer.getY()+lineGap + headerRect.height(), textPaint);
                pagePointer.setY(pagePointer.getY()+expenseColHeight+ lineGap);
            }
            // The counter and the list advance together; the list total places the next row.
            rowCounter += 1;
            rowHeightList.add(stackHeight);
            int totalHeight = 0;
            for (Integer h : rowHeightList) {
                totalHeight += h;
            }
            // The next row starts right under this one, at the sum of all row heights on the page.
            pagePointer.set(MARGIN, MARGIN + headerHeight + totalHeight + totalHeightExpenseHeader);
        }
        // Closes the last open page of this section.
        pdfDocument.finishPage(page);
    }

    /**
     * Four fixed-height columns per payer, 146 points wide each. The same count-based break test
     * as the balances table applies.
     */
    public void drawSummaryReport(PdfDocument document, PdfDocument.Page page, SummaryReport summaryReport) {
        int sectionWidth = (pageWidth - (MARGIN * 2))/4;
        Rect headingTextBounds = getTextBounds(titleSummary, 20);
        int totalHeightExpenseHeader = headingTextBounds.height();
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, 1).create();

        int rowCount = 0;

        Paint rectPaint = new Paint();

        ArrayList<Integer> rowHeightList = new ArrayList<>();

        Paint textPaint = new Paint();
        textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
        textPaint.setTextSize(20);
        textPaint.setColor(ContextCompat.getColor(context, R.color.text_color_grey_4));

        Rect headerRect = getTextBounds("Expense", 18);
        rectPaint.setColor(ContextCompat.getColor(context, R.color.text_color_grey_2));
        rectPaint.setStyle(Paint.Style.STROKE);
        // The first row starts under the title and the header band, as in the other tables.
        pagePointer.set(MARGIN, MARGIN+headerHeight+totalHeightExpenseHeader);

        ArrayList<Payer> payerList = summaryReport.getPayers();
        for(Payer payer : payerList) {
            Canvas canvas = page.getCanvas();

            String memberName = payer.getPayerName();
            String currency = payer.getSymbol();
            String spentAmount = currency + payer.getAmount();

            // A positive summary amount means the member owes money; a negative one means the
            // member is owed.
            float netAmountFloat = payer.getSummaryAmount();

            // The int 0 in the conditional is promoted to float, so the unused column reads "0.0".
            // A net of -12.5 with symbol $ gives "$0.0" here and "$12.5" under Has to get.
            String hasToPayAmount = currency + (netAmountFloat > 0 ? netAmountFloat : 0);
            String hasToGetAmount = currency + (netAmountFloat < 0 ? Math.abs(netAmountFloat) : 0);

            // Uses the height of "Expense" at size 18 as the line height, like the expense table.
            int rowHeight = (headerRect.height()*3) + (2*padding);
            // Counts this row plus all earlier rows on the page against the page height, with both
            // margins, the header band and the first page's title.
            int totalHeightOfAllRows = (rowHeight*(rowCount+1))+(MARGIN*2)+headerHeight+totalHeightExpenseHeader;
            int cumulativeHeightOfAllPreviousRows = 0;
            for (Integer h : rowHeightList) {
                cumulativeHeightOfAllPreviousRows += h;
            }

            // check if page completes, create a new one if it does
            if (totalHeightOfAllRows > pageHeight) {
                document.finishPage(page);
                page = document.startPage(pageInfo);
                canvas = page.getCanvas();
                rowHeightList.clear();
                rowCount = 0;
                cumulativeHeightOfAllPreviousRows = 0;
                // Removes the title height from the positions and the break test on every
                // continuation page.
                totalHeightExpenseHeader = 0;
                pagePointer.setY(MARGIN + headerHeight);
            }
            // section 1
            // member
            Rect memberColumn = new Rect(pagePointer.getX(), pagePointer.getY(), pagePointer.getX() + sectionWidth, pagePointer.getY() + rowHeight);                      // box
            canvas.drawRect(memberColumn, rectPaint);
            canvas.drawText(memberName, pagePointer.getX() + padding, pagePointer.getY() + padding+ headerRect.height(), textPaint);
            // Column two's top is rebuilt from the page's row sum, level with column one.
            pagePointer.set(MARGIN + sectionWidth, MARGIN + headerHeight + cumulativeHeightOfAllPreviousRows + totalHeightExpenseHeader);
            Rect columnTwo = new Rect(pagePointer.getX(), pagePointer.getY(), pagePointer.getX() + sectionWidth, pagePointer.getY() + rowHeight);      // box

            canvas.drawRect(columnTwo, rectPaint);
            canvas.drawText(hasToPayAmount, pagePointer.getX() + padding, pagePointer.getY() + padding + headerRect.height(), textPaint);
            pagePointer.set(MARGIN + (sectionWidth * 2), MARGIN + headerHeight + cumulativeHeightOfAllPreviousRows + totalHeightExpenseHeader);
            Rect columnThree = new Rect(pagePointer.getX(), pagePointer.getY(), pagePointer.getX() + sectionWidth, pagePointer.getY() + rowHeight);    // box
            canvas.drawRect(columnThree, rectPaint);
            canvas.drawText(hasToGetAmount, pagePointer.getX() + padding, pagePointer.getY() + padding + headerRect.height(), textPaint);
            pagePointer.set(MARGIN + (sectionWidth * 3), MARGIN + headerHeight + cumulativeHeightOfAllPreviousRows + totalHeightExpenseHeader);
            Rect columnFour = new Rect(pagePointer.getX(), pagePointer.getY(), pagePointer.getX() + sectionWidth, pagePointer.getY() + rowHeight);    // box
            canvas.drawRect(columnFour, rectPaint);
            // The fourth column shows the payer's amount under the Net Spent header.
            canvas.drawText(spentAmount, pagePointer.getX() + padding, pagePointer.getY() + padding + headerRect.height(), textPaint);

            rowCount += 1;

            // The list total, not the row counter, sets where the next row begins.
            rowHeightList.add(rowHeight);
            int totalHeight = 0;
            for (Integer h : rowHeightList) {
                totalHeight += h;
            }

            // Moves the cursor to the next row's top.
            pagePointer.set(MARGIN, MARGIN + headerHeight + totalHeight + totalHeightExpenseHeader);
        }

        // Finishes the last page of the summary section.
        document.finishPage(page);
    }

    /**
     * Every section's data is loaded before drawing, whichever flags are set. The sections are
     * drawn in a fixed order: expenses, balances, summary. Each one resets the cursor so its title
     * baseline sits at y = 32.
     */
    public void generatePDFReport(File dest, long gid, boolean isExpense, boolean isBalances, boolean isSummary){
        // The returned group name is not stored.
        dao.getGroupName(gid);
        String currency = dao.getDefaultCurrency(gid);
        ArrayList<ExpenseSummary> expenses = dao.getExpenseSummary(gid);
        ArrayList<Balance> recentBalances = getBalances(gid, currency);
        SummaryReport summaryReport = reportService.getSummary(context, gid, currency);
        PdfDocument document = new PdfDocument();
        // Places the first title's baseline one margin below the top.
        pagePointer.set(MARGIN, MARGIN);
        if (isExpense) {
            PdfDocument.Page page = plotExpenseTitle(document);

            PdfDocument.Page expensePage = plotExpenseHeader(page);
            drawExpenseReport(document, expensePage, expenses);
        }
        if (isBalances) {
            // The expense section left the cursor at its last row, so it is reset before the next
            // title.
            pagePointer.set(MARGIN, MARGIN);
            PdfDocument.Page balancePage = plotBalancesTitle(document);
            balancePage = plotBalancesHeader(balancePage);
            drawBalancesReport(document, balancePage, recentBalances);
        }
        if (isSummary) {
            pagePointer.set(MARGIN, MARGIN);
            PdfDocument.Page summaryPage = plotSummaryTitle(document);
            summaryPage = plotSummaryHeader(summaryPage);
            drawSummaryReport(document, summaryPage, summaryReport);
        }
        // write the document content
        // An IOException is only printed, and the stream is closed either way. document.close()
        // still runs afterwards and releases the PdfDocument.
        try (FileOutputStream outputStream = new FileOutputStream(dest)) {
            // Writes every finished page. Each draw method finishes its pages before this point.
            document.writeTo(outputStream);
        } catch (IOException e) {
            // A failed write is only printed, so the caller gets no sign of the failure.
            e.printStackTrace();
        }

        // close the document
        document.close();
    }

    /**
     * Queries the content resolver for the single column named _data and returns the first row's
     * value. It returns null when the query gives no cursor or no rows.
     */
    public static String getDataColumn(Context context, Uri uri, String selection,
                                       String[] selectionArgs) {

        Cursor cursor = null;
        final String column = "_data";
        final String[] projection = {
                column
        };

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws IllegalArgumentException when the result has no
                // such column.
                final int column_index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(column_index);
            }
        } finally {
            // The finally block closes the cursor on every path, including the early return and a
            // thrown exception.
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    /**
     * Writes two rows: group labels, then member names under them, with each name listed once for
     * payers and once for shares. Blank cells place each label over its block.
     */
    void plotExpenseCSVHeader(CSVWriter writer, ArrayList<Member> members){
        ArrayList<String[]> csvListData = new ArrayList<>();

        // Rounds an odd member count down to even: 5 members give 4, and half of that, 2, sets the
        // padding around the labels.
        int membersCount = members.size() % 2 == 0 ? members.size() : members.size() - 1;
        int subTitleColumnCount = membersCount / 2;

        ArrayList<String> header = new ArrayList<>();
        ArrayList<String> subTitle = new ArrayList<>();

        // The first three cells match the comment, date and amount columns of the data rows.
        header.add("Comment");
        header.add("Date");
        header.add("Expense Amount");

        header.add(" ");
        for(int i=0; i < subTitleColumnCount; i++){
            header.add(" ");
        }

        // With 5 members, Who Paid lands at index 6, the middle of the payer names in indexes 4 to
        // 8.
        header.add("Who Paid");

        // The inclusive bound writes 2 * 2 + 1 = 5 blanks (indexes 7 to 11), so For Whom lands at
        // 12, the middle of the share names in 10 to 14.
        for(int i=0; i <= (subTitleColumnCount) * 2; i++){
            header.add(" ");
        }
        header.add("For Whom");
        for(int i=0; i < subTitleColumnCount; i++){
            header.add(" ");
        }

        // Four leading blanks line the names up with index 4, after the three fixed columns and
        // one blank.
        for(int i=0; i < 4; i++){
            subTitle.add(" ");
        }

        for(Member member: members){
            subTitle.add(member.getName());
        }
        // This blank mirrors the blank data cell between the payer and share blocks.
        subTitle.add(" ");
        for(Member member: members){
            subTitle.add(member.getName());
        }

        String[] headerData = new String[ header.size() ];
        String[] subTitleData = new String[ subTitle.size() ];
        headerData = header.toArray(headerData);
        subTitleData = subTitle.toArray(subTitleData);

        csvListData.add(headerData);
        csvListData.add(subTitleData);

        writer.writeAll(csvListData);

    }
    /**
     * Writes one row per expense with its amount and each member's payment and share converted by
     * that expense's rate. Cells follow the order of the members list, so they line up with the
     * header's names.
     */
    void plotExpensesCSV(CSVWriter writer, ArrayList<Member> members, long gid, String currency, String symbol){
        ArrayList<String[]> csvListData = new ArrayList<>();

        // Every expense currency needs an entry here; an absent key would make the unboxing below
        // throw NullPointerException.
        HashMap<String, Float> conversionMap = getExchangeRate(gid, currency);
        ArrayList<ExpenseSummary> expenses = dao.getExpenseSummary(gid);

        for(ExpenseSummary expense: expenses){
            ArrayList<String> rowData = new ArrayList<>();
            // Each expense converts from its own currency into the report's.
            float rateOfConversion = conversionMap.get(expense.getCurrency());

            String comment = expense.getComment();
            // The stored UTC time is written in the device's zone, as the PDF shows it.
            String date = Utils.convertUTCDateStringToLocal(expense.getCreation_date(), Utils.DATE_DB_FORMAT, Utils.DATE_DB_FORMAT);
            // The amount is multiplied by the rate: 20 at a rate of 0.5 is written as the symbol
            // followed by 10.0.
            float expenseAmount = expense.getAmount() * rateOfConversion;

            // The DAO receives the same rate, so payments and shares come back already converted.
            HashMap<String, Float> payerMap = dao.getPayersMap(expense.getExp_id(), rateOfConversion);
            HashMap<String, Float> expenseMap = dao.getExpenseMap(expense.getExp_id(), rateOfConversion);

            rowData.add(comment);
            rowData.add(date);
            rowData.add(symbol + expenseAmount);
            // This blank is column 3, matching the blank header cell before the payer block.
            rowData.add(" ");
            // A member with no payment on this expense gets a single space, which keeps later
            // columns aligned.
            for(Member member: members){
                String memberName = null;
                if(payerMap.containsKey(member.getName())){
                    memberName = member.getName();
                }
                if(memberName != null) {
                    rowData.add(symbol + payerMap.get(memberName));
                } else {
                    rowData.add(" ");
                }
            }
            // The separator column between the payer block and the share block.
            rowData.add(" ");
            // Share cells use the same member order as the payer cells.
            for(Member member: members){
                String memberName = null;
                if(expenseMap.containsKey(member.getName())){
                    memberName = member.getName();
                }
                if(memberName != null) {
                    rowData.add(symbol + expenseMap.get(memberName));
                } else {
                    rowData.add(" ");
                }
            }
            rowData.add(" ");

            String[] rowDataArray =  new String[1];

            // toArray allocates a correctly sized array when the one passed in is too small, so
            // the one-element array only fixes the type.
            rowDataArray = rowData.toArray(rowDataArray);
            csvListData.add(rowDataArray);
        }

        writer.writeAll(csvListData);
    }

    /**
     * A single header row whose column count matches the balance rows.
     */
    void plotBalanceCSVHeader(CSVWriter writer){
        ArrayList<String[]> csvListData = new ArrayList<>();

        String[] headerData = new String[]{"Who has to pay", "To Whom", "How Much"};
        csvListData.add(headerData);
        writer.writeAll(csvListData);
    }
    void plotBalancesCSV(CSVWriter writer, ArrayList<Balance> balances){
        ArrayList<String[]> csvListData = new ArrayList<>();

        for(Balance balance: balances){
            String personWhoPaid = balance.getPayerName();
            String toWhom = balance.getMemberName();
            String amount = balance.getSymbol() + balance.getAmount();

            // The first cell is the member name and the second the payer name, matching the PDF
            // balance columns.
            String[] rowData = new String[]{toWhom, personWhoPaid, amount};

            csvListData.add(rowData);

        }

        writer.writeAll(csvListData);
    }

    /**
     * Header for the four summary columns written by plotSummaryCSV.
     */
    void plotSummaryCSVHeader(CSVWriter writer){
        ArrayList<String[]> csvListData = new ArrayList<>();

        String[] headerData = new String[]{"Member", "Has to pay", "Has to get", "Net Spent"};
        csvListData.add(headerData);
        writer.writeAll(csvListData);
    }
    void plotSummaryCSV(CSVWriter writer, SummaryReport summaryReport){
        ArrayList<String[]> csvListData = new ArrayList<>();

        ArrayList<Payer> payerList = summaryReport.getPayers();
        for(Payer payer: payerList){
            String personWhoPaid = payer.getPayerName();
            String symbol = payer.getSymbol();
            String amount = symbol + payer.getAmount();

            // Split as in the PDF: a positive net goes under Has to pay, a negative net as its
            // absolute value under Has to get, and 0.0 in the other cell.
            float netAmtFloat = payer.getSummaryAmount();
            String netToPay = symbol + (netAmtFloat > 0 ? netAmtFloat : 0);
            String netToGet = symbol + (netAmtFloat < 0 ? Math.abs(netAmtFloat) : 0);

            // The payer's amount is the last cell, under Net Spent.
            String[] rowData = new String[]{personWhoPaid, netToPay, netToGet, amount};

            csvListData.add(rowData);
        }

        writer.writeAll(csvListData);
    }

    /**
     * Separates sections with a blank row, a dashed row and a blank row, each ten cells wide.
     */
    void plotCSVSpacerRow(CSVWriter writer){
        ArrayList<String[]> csvListData = new ArrayList<>();

        String[] blankRow = new String[10];
        String[] dashedRow = new String[10];


        for(int i=0; i< blankRow.length; i++){
            blankRow[i] = " ";
        }
        for(int i=0; i< dashedRow.length; i++){
            dashedRow[i] = "-";
        }
        // blank row, dashed row, blank row
        csvListData.add(blankRow);
        // The same blank array is added twice; it is not changed afterwards.
        csvListData.add(dashedRow);
        csvListData.add(blankRow);

        writer.writeAll(csvListData);

    }
    /**
     * Loads currency, balances, summary and members up front, then writes the selected sections in
     * a fixed order into one file. A spacer follows the expense and balance sections, but not the
     * last one.
     */
    public void generateCSVReport(File dest, long gid, boolean isExpense, boolean isBalances, boolean isSummary){
        // The group's default currency is both the conversion target and, through its symbol, the
        // prefix of every converted expense cell.
        String currency = dao.getDefaultCurrency(gid);
        ArrayList<Balance> recentBalances = getBalances(gid, currency);
        SummaryReport summaryReport = reportService.getSummary(context, gid, currency);
        ArrayList<Member> members = dao.getMembers(gid);
        String symbol = dao.getSymbol(currency);

        // Leaving the try closes the CSVWriter, which flushes buffered rows and closes the
        // FileWriter, also when a section throws. On IOException the error is printed and any rows
        // already written stay in the file.
        try (CSVWriter writer = new CSVWriter(new FileWriter(dest))) {

            // Each section writes its header rows before its data rows.
            if(isExpense){
                plotExpenseCSVHeader(writer, members);
                plotExpensesCSV(writer, members, gid, currency, symbol);
                plotCSVSpacerRow(writer);
            }

            if(isBalances){
                plotBalanceCSVHeader(writer);
                plotBalancesCSV(writer, recentBalances);
                plotCSVSpacerRow(writer);
            }

            if(isSummary){
                plotSummaryCSVHeader(writer);
                plotSummaryCSV(writer, summaryReport);
            }
        } catch (IOException e) {
            // Only printed; the caller cannot tell that the file was left incomplete.
            e.printStackTrace();
        }
    }

}
