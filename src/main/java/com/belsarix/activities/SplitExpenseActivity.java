/*
 * Lets the user enter, through a calculator widget, the amount each payer paid or each member owes
 * for an expense, and then forwards the result to CreateExpenseActivity. onCreate reads the split
 * type extra and builds one of two data-bound layouts. isPayerTypeExpense then tells onResume,
 * toggleCalculator and the calculator callbacks which binding to use. Calculator results are
 * written into the shared selectedMember row, and tapping another row moves that pointer. onNext
 * checks the totals for the current split type and copies the models and pass-through extras into
 * the next intent.
 */
package com.belsarix.activities;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.databinding.DataBindingUtil;

import com.belsarix.R;
import com.belsarix.dao.AppDAO;
import com.belsarix.dao.AppDAOImpl;
import com.belsarix.databinding.ActivitySplitMembersExpenseBinding;
import com.belsarix.databinding.ActivitySplitPayersExpenseBinding;
import com.belsarix.dialogs.CurrencySelectDialog;
import com.belsarix.drawables.CalculatorView;
import com.belsarix.dto.MembersModel;
import com.belsarix.viewmodel.PayersModel;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class SplitExpenseActivity extends AppCompatActivity{
    /**
     * Holds the raw split type extra; onCreate switches on it and onNext compares it again to pick
     * which extras to forward.
     */
    String splitType;
    ActivitySplitPayersExpenseBinding payerExpenseBinding;
    ActivitySplitMembersExpenseBinding membersExpenseBinding;
    PayersModel payersModel;
    /**
     * Member rows for the edit cases; it stays null in the new payers case, because that case
     * fills only a local of the same name.
     */
    ArrayList<MembersModel> membersModels;
    /**
     * The row that receives each calculator result; each layout starts it at its first row and row
     * taps replace it.
     */
    MembersModel selectedMember;
    final AppDAO dao = new AppDAOImpl(this);
    /**
     * Picks payerExpenseBinding (true) or membersExpenseBinding (false); only the binding of the
     * chosen layout is ever assigned.
     */
    boolean isPayerTypeExpense = true;

    /**
     * With edge-to-edge drawing, the app bar gets top padding equal to the status bar inset, and
     * the footer grows by the bottom system bar inset.
     */
    private void setInsets()
    {
        View appBar = findViewById(R.id.appBar);
        ConstraintLayout footerLayout = findViewById(R.id.footer);

        ViewCompat.setOnApplyWindowInsetsListener(appBar, (v, windowInsets) -> {
            Insets inset = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(0, inset.top, 0, 0);
            // Returning CONSUMED keeps these insets from also being applied to the app bar's
            // children.
            return WindowInsetsCompat.CONSUMED;
        });

        // The layout's own height, which each dispatch of the insets starts from.
        int footerHeight = footerLayout.getLayoutParams().height;
        // Because the captured base height is reused, a layout height of 60 with a bottom inset of
        // 24 gives 84 on every dispatch, rather than 84 and then 108.
        ViewCompat.setOnApplyWindowInsetsListener(footerLayout, (v, windowInsets) -> {
            Insets inset = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
            layoutParams.height = footerHeight + inset.bottom;
            v.setLayoutParams(layoutParams);
            return WindowInsetsCompat.CONSUMED;
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Edge-to-edge is enabled before super.onCreate so the window draws behind the system
        // bars; setInsets then pads for them.
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        String splitTypeKey = getString(R.string.intent_extra_split_expense_type);
        // The extras must exist and carry a split type, since a switch on a null String throws
        // NullPointerException. Each case sets the content view that setupToolBar and setInsets
        // later search, so those two calls come after the switch.
        splitType = bundle.getString(splitTypeKey);
        switch (splitType)
        {
            case "PAYERS_EXPENSE_SPLIT":
            {
                SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.preference_file_key), MODE_PRIVATE);
                String selectKey = getString(R.string.selected_group);
                // A missing preference yields -1, which is widened to the long group id passed to
                // the DAO.
                long selectedGroupID = sharedPreferences.getInt(selectKey, -1);
                String defaultCurrency = dao.getDefaultCurrency(selectedGroupID);

                String payersKey = getString(R.string.intent_extra_payers_list);
                // This local shadows the field, so the membersModels field stays null here;
                // resetMembersEditFlag and the currency loop then skip member rows.
                ArrayList<MembersModel> membersModels = (ArrayList<MembersModel>)bundle.get(payersKey);

                // The field must be filled before splitPayersExpense, which binds payersModel and
                // reads it in refreshPayersTotal.
                payersModel = new PayersModel();
                payersModel.setPayersList(membersModels);
                payersModel.setDefaultCurrency(defaultCurrency);
                splitPayersExpense(membersModels);
                isPayerTypeExpense = true;
                break;
            }
            case "PAYERS_EDIT_EXPENSE_SPLIT":
            {
                String payersModelKey = getString(R.string.intent_extra_payers_model);
                String membersModelKey = getString(R.string.intent_extra_members_model);

                // Both edit cases restore the payers model and the member rows from the extras
                // instead of the database.
                PayersModel payersModel = (PayersModel)bundle.get(payersModelKey);
                ArrayList<MembersModel> membersModels = (ArrayList<MembersModel>)bundle.get(membersModelKey);
                this.payersModel = payersModel;
                this.membersModels = membersModels;
                // Only the payers list is bound here, but membersModels is kept so onNext can
                // forward it unchanged apart from cleared edit flags.
                splitPayersExpense(payersModel.getPayersList());
                isPayerTypeExpense = true;
                break;
            }
            case "MEMBERS_EDIT_EXPENSE_SPLIT":
            {
                String payersModelKey = getString(R.string.intent_extra_payers_model);
                String membersModelKey = getString(R.string.intent_extra_members_model);

                PayersModel payersModel = (PayersModel)bundle.get(payersModelKey);
                ArrayList<MembersModel> membersModels = (ArrayList<MembersModel>)bundle.get(membersModelKey);
                this.payersModel = payersModel;
                this.membersModels = membersModels;
                splitMembersExpense(payersModel, membersModels);
                isPayerTypeExpense = false;
                break;
            }
        }

        setupToolBar();
        setInsets();
    }

    void setupToolBar()
    {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // After a 1000 ms delay, measured heights are available, and the list area is sized to
        // fill the space left. For example, parent 1800, calculator 700, footer 150 and total 100
        // give a payers list of 850. This runs again on every resume.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(()->{
            if(isPayerTypeExpense)
            {
                ViewGroup.LayoutParams layoutParams = payerExpenseBinding.payersListLayout.getLayoutParams();
                int newHeight = payerExpenseBinding.parentLayout.getMeasuredHeight()
                        - payerExpenseBinding.calculatorView.getMeasuredHeight()
                        - payerExpenseBinding.footer.getMeasuredHeight()
                        - payerExpenseBinding.totalLayout.getMeasuredHeight();
                layoutParams.height = newHeight;
                payerExpenseBinding.payersListLayout.setLayoutParams(layoutParams);
            }
            else
            {
                // The members layout has no total row, so only the calculator and footer are
                // subtracted.
                ViewGroup.LayoutParams layoutParams = membersExpenseBinding.membersListLayout.getLayoutParams();
                int newHeight = membersExpenseBinding.parentLayout.getMeasuredHeight()
                        - membersExpenseBinding.calculatorView.getMeasuredHeight()
                        - membersExpenseBinding.footer.getMeasuredHeight();
                layoutParams.height = newHeight;
                membersExpenseBinding.membersListLayout.setLayoutParams(layoutParams);
            }
        }, 1000);
    }

    /**
     * Uses the data-bound payers layout; get(0) requires a non-empty list and throws
     * IndexOutOfBoundsException on an empty one.
     */
    void splitPayersExpense(ArrayList<MembersModel> membersModels)
    {
        payerExpenseBinding = DataBindingUtil.setContentView(this, R.layout.activity_split_payers_expense);
        payerExpenseBinding.setPayersModel(payersModel);

        selectedMember = membersModels.get(0);

        payerExpenseBinding.setOnRowSelectListener((selected) ->
        {
            // evaluate() runs while selectedMember still points at the previous row, so any result
            // it reports lands there before the pointer moves.
            payerExpenseBinding.calculatorView.evaluate();
            selectedMember = selected;
            payerExpenseBinding.calculatorView.clearValue();
            payerExpenseBinding.calculatorView.openCalculator();
            // Showing the hide icon and tag keeps the button in step with the calculator that
            // openCalculator just opened.
            payerExpenseBinding.calcOpenButton.setBackground(getDrawable(R.drawable.ic_baseline_keyboard_hide_24));
            payerExpenseBinding.calcOpenButton.setTag(R.drawable.ic_baseline_keyboard_hide_24);
            refreshPayersTotal();
        });


        // Applies the bound payers model at once, so the views are filled before the listeners
        // below can fire.
        payerExpenseBinding.executePendingBindings();

        payerExpenseBinding.calculatorView.setOnResultListener(new CalculatorView.CalculatorViewListener() {
            @Override
            public void onResult(String result, boolean isExpression) {
                if(selectedMember != null)
                {
                    if(result.isEmpty())
                    {
                        // An empty entry is stored as "0.0" rather than left blank.
                        selectedMember.setAmount("0.0");
                    }
                    else
                    {
                        selectedMember.setAmount(result);
                    }
                    selectedMember.setIsAmountExpr(isExpression);
                    // A changed payer amount clears every member's edit flag, since any member
                    // split made against the old payer amounts is no longer current.
                    resetMembersEditFlag();
                    payerExpenseBinding.payersList.invalidate();


                    // The total is refreshed only for plain numbers, because getTotalAmount parses
                    // each amount with Float.parseFloat, and text such as "12+3" would throw
                    // NumberFormatException.
                    if(!isExpression)
                    {
                       refreshPayersTotal();
                    }
                }
            }

            @Override
            public void onAnimationStart(Boolean isCalcExpanded) {

                // When isCalcExpanded is true, the calculator height is not subtracted, and the
                // total row slides down by that height. Otherwise the list leaves room for the
                // calculator and the total row returns to offset 0. For example, parent 1800,
                // calculator 700, footer 150 and total 100 give 1550 or 850.
                int newHeight = 0;
                if(isCalcExpanded)
                {
                    newHeight = payerExpenseBinding.parentLayout.getMeasuredHeight()
                            - payerExpenseBinding.footer.getMeasuredHeight();
                    newHeight = newHeight - payerExpenseBinding.totalLayout.getMeasuredHeight();
                }
                else
                {
                    newHeight = payerExpenseBinding.parentLayout.getMeasuredHeight()
                            - payerExpenseBinding.calculatorView.getMeasuredHeight()
                            - payerExpenseBinding.footer.getMeasuredHeight();
                    newHeight = newHeight - payerExpenseBinding.totalLayout.getMeasuredHeight();
                }
                // The list height animates from its current measured height to the target over the
                // system long animation time, setting the layout height on each frame.
                ValueAnimator va = ValueAnimator.ofInt(payerExpenseBinding.payersListLayout.getMeasuredHeight(),
                        newHeight);
                int duration = getResources().getInteger(android.R.integer.config_longAnimTime);
                va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(@NonNull ValueAnimator valueAnimator) {
                        int newHeight = (int)valueAnimator.getAnimatedValue();
                        ViewGroup.LayoutParams layoutParams = payerExpenseBinding.payersListLayout.getLayoutParams();
                        layoutParams.height = newHeight;
                        payerExpenseBinding.payersListLayout.setLayoutParams(layoutParams);
                    }
                });
                va.setDuration(duration);
                va.start();

                float targetTranslate = 0;
                if(isCalcExpanded)
                {
                    targetTranslate = payerExpenseBinding.calculatorView.getMeasuredHeight();
                }
                // Clearing the listener keeps any listener left on this view's shared
                // ViewPropertyAnimator from firing for this animation.
                payerExpenseBinding.totalLayout.animate().translationY(targetTranslate)
                        .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                        .setListener(null);
            }

            @Override
            public void onAnimationEnd() {
                payerExpenseBinding.payersList.invalidate();
            }
        });

        // The tag must hold an Integer before the first click, because the handler casts it to
        // int; it starts on the hide icon.
        payerExpenseBinding.calcOpenButton.setTag(R.drawable.ic_baseline_keyboard_hide_24);

        payerExpenseBinding.calcOpenButton.setOnClickListener((v)->
        {
            toggleCalculator(v);
            // The tag records which icon is shown, and each click swaps icon and tag together
            // after toggling the calculator.
            if((int)v.getTag() == R.drawable.ic_baseline_keyboard_hide_24)
            {
                v.setBackground(AppCompatResources.getDrawable(this, R.drawable.ic_baseline_keyboard_24));
                v.setTag(R.drawable.ic_baseline_keyboard_24);
            }
            else
            {
                v.setBackground(AppCompatResources.getDrawable(this, R.drawable.ic_baseline_keyboard_hide_24));
                v.setTag(R.drawable.ic_baseline_keyboard_hide_24);
            }
        });

        refreshPayersTotal();
    }

    /**
     * Clears the edit flag on every member row; it does nothing when membersModels is null.
     */
    void resetMembersEditFlag()
    {
        if(membersModels != null)
        {
            for(MembersModel memModel : membersModels)
            {
                memModel.setEditFlag(false);
            }
        }
    }

    /**
     * Binds the member rows plus the payers list to the members layout; selectedMember starts at
     * the first member, so the list must be non-empty.
     */
    void splitMembersExpense(PayersModel payersModel, ArrayList<MembersModel> membersModels)
    {
        membersExpenseBinding = DataBindingUtil.setContentView(this,
                R.layout.activity_split_members_expense);
        membersExpenseBinding.setMembers(membersModels);

        selectedMember = membersModels.get(0);

        membersExpenseBinding.setPayersList(payersModel.getPayersList());

        membersExpenseBinding.setOnRowSelectListener((selected) ->
        {
            membersExpenseBinding.calculatorView.evaluate();
            selectedMember = selected;
            membersExpenseBinding.calculatorView.clearValue();
            membersExpenseBinding.calculatorView.openCalculator();
            membersExpenseBinding.calcOpenButton.setBackground(getDrawable(R.drawable.ic_baseline_keyboard_hide_24));
            membersExpenseBinding.calcOpenButton.setTag(R.drawable.ic_baseline_keyboard_hide_24);
        });


        membersExpenseBinding.executePendingBindings();

        membersExpenseBinding.calculatorView.setOnResultListener(new CalculatorView.CalculatorViewListener() {
            @Override
            public void onResult(String result, boolean isExpression) {
                if(selectedMember != null)
                {
                    if(result.isEmpty())
                    {
                        selectedMember.setAmount("0.0");
                    }
                    else
                    {
                        selectedMember.setAmount(result);
                    }
                    // Marking the row as edited and selected records that this member's amount was
                    // set by hand.
                    selectedMember.setEditFlag(true);
                    selectedMember.setIsSelected(true);
                    selectedMember.setIsAmountExpr(isExpression);

                    membersExpenseBinding.membersList.invalidate();
                }
            }

            @Override
            public void onAnimationStart(Boolean isCalcExpanded) {

                int newHeight = 0;
                if(isCalcExpanded)
                {
                    // The footer is subtracted in both branches, and no total row exists here. For
                    // example, parent 1800, calculator 700 and footer 150 give 1650 when expanded,
                    // or 950 when not.
                    newHeight = membersExpenseBinding.parentLayout.getMeasuredHeight();
                } else {
                    newHeight = membersExpenseBinding.parentLayout.getMeasuredHeight()
                            - membersExpenseBinding.calculatorView.getMeasuredHeight();
                }

                newHeight -= membersExpenseBinding.footer.getMeasuredHeight();

                ValueAnimator va = ValueAnimator.ofInt(membersExpenseBinding.membersListLayout.getMeasuredHeight(),
                        newHeight);

                int duration = getResources().getInteger(android.R.integer.config_longAnimTime);

                va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(@NonNull ValueAnimator valueAnimator) {

                        int newHeight = (int)valueAnimator.getAnimatedValue();
                        ViewGroup.LayoutParams layoutParams = membersExpenseBinding.membersListLayout.getLayoutParams();
                        layoutParams.height = newHeight;
                        membersExpenseBinding.membersListLayout.setLayoutParams(layoutParams);
                    }
                });
                va.setDuration(duration);
                va.start();
            }

            @Override
            public void onAnimationEnd() {
            }
        });

        // The initial tag is needed for the int cast in the click handler below, as in the payers
        // layout.
        membersExpenseBinding.calcOpenButton.setTag(R.drawable.ic_baseline_keyboard_hide_24);

        membersExpenseBinding.calcOpenButton.setOnClickListener((v)->
        {
            toggleCalculator(v);
            if((int)v.getTag() == R.drawable.ic_baseline_keyboard_hide_24)
            {
                v.setBackground(AppCompatResources.getDrawable(this, R.drawable.ic_baseline_keyboard_24));
                v.setTag(R.drawable.ic_baseline_keyboard_24);
            }
            else
            {
                v.setBackground(AppCompatResources.getDrawable(this, R.drawable.ic_baseline_keyboard_hide_24));
                v.setTag(R.drawable.ic_baseline_keyboard_hide_24);
            }
        });
    }

    /**
     * Evaluates before toggling so a pending entry is written into the selected row first. This is
     * also called from both calculator button listeners.
     */
    public void toggleCalculator(View view)
    {
        if(isPayerTypeExpense)
        {
            payerExpenseBinding.calculatorView.evaluate();
            payerExpenseBinding.calculatorView.toggleCalculator();
        }
        else
        {
            membersExpenseBinding.calculatorView.evaluate();
            membersExpenseBinding.calculatorView.toggleCalculator();
        }
    }

    /**
     * Each branch finishes the calculator entry, validates, and starts CreateExpenseActivity with
     * the models plus flags that say which split was edited. A splitType matching none of the
     * three resources starts nothing.
     */
    public void onNext(View view)
    {
        Intent intent = new Intent(getApplicationContext(), CreateExpenseActivity.class);
        Bundle bundle = getIntent().getExtras();

        String editExpFlagKey = getString(R.string.intent_extra_edit_exp_flag);
        boolean editExpFlag = bundle.getBoolean(editExpFlagKey);
        if(splitType.equals(getString(R.string.intent_extra_new_payers_split)))
        {
            payerExpenseBinding.calculatorView.evaluate();

            //Validate payers list amount
            float payersTotal = getTotalAmount(payersModel.getPayersList());
            // A total of exactly 0, for example when every payer row is empty, shows a toast and
            // stays on this screen.
            if(payersTotal == 0)
            {
                Toast.makeText(this, R.string.expense_zero_payers_error, Toast.LENGTH_SHORT).show();
                return;
            }

            //Set the currency list
            ArrayList<String> currencyList = dao.getCurrencyDetailList();
            // Only the new payers case attaches the DAO currency list to the model before sending
            // it on.
            payersModel.setCurrencyList(currencyList);

            intent.putExtra(editExpFlagKey, editExpFlag);

            String editMemSplitKey = getString(R.string.intent_extra_edit_members_split_flag);
            // Both edit-split flags are false because this is a fresh payers split.
            intent.putExtra(editMemSplitKey, false);

            String editPayersSplitKey = getString(R.string.intent_extra_edit_payers_split_flag);
            intent.putExtra(editPayersSplitKey, false);

            intent.putExtra(getString(R.string.intent_extra_payers_model), payersModel);
            startActivity(intent);
        }
        else if(splitType.equals(getString(R.string.intent_extra_edit_payers_split)))
        {
            payerExpenseBinding.calculatorView.evaluate();

            //Validate payers list amount
            float payersTotal = getTotalAmount(payersModel.getPayersList());
            if(payersTotal == 0)
            {
                Toast.makeText(this, R.string.expense_zero_payers_error, Toast.LENGTH_SHORT).show();
                return;
            }

            String editExpIdKey = getString(R.string.intent_extra_edit_exp_id);
            // The edit cases pass the expense id, comment and creation date through unchanged from
            // the incoming extras.
            long expId = getIntent().getExtras().getLong(editExpIdKey);
            String commentKey = getString(R.string.intent_extra_expense_page_comment);
            String commentStr = getIntent().getExtras().getString(commentKey);
            String createdKey = getString(R.string.intent_extra_expense_creation_date);
            Date createdDate = (Date) getIntent().getExtras().get(createdKey);

            intent.putExtra(editExpFlagKey, editExpFlag);

            String editPayersSplitKey = getString(R.string.intent_extra_edit_payers_split_flag);
            // Only the payers flag is set here; the members split flag is not added to this
            // intent.
            intent.putExtra(editPayersSplitKey, true);

            String payersModelKey = getString(R.string.intent_extra_payers_model);
            String membersModelKey = getString(R.string.intent_extra_members_model);
            intent.putExtra(payersModelKey, payersModel);
            intent.putExtra(membersModelKey, membersModels);

            intent.putExtra(editExpIdKey,  expId);
            intent.putExtra(commentKey,  commentStr);
            intent.putExtra(createdKey,  createdDate);

            startActivity(intent);
        }
        else if(splitType.equals(getString(R.string.intent_extra_edit_members_split)))
        {
            String editExpIdKey = getString(R.string.intent_extra_edit_exp_id);
            long expId = getIntent().getExtras().getLong(editExpIdKey);
            String commentKey = getString(R.string.intent_extra_expense_page_comment);
            String commentStr = getIntent().getExtras().getString(commentKey);
            String createdKey = getString(R.string.intent_extra_expense_creation_date);
            Date createdDate = (Date) getIntent().getExtras().get(createdKey);

            membersExpenseBinding.calculatorView.evaluate();

            // Both totals are rounded to one decimal with US symbols, so the text always uses a
            // dot that Float.parseFloat accepts. For example, payers 10.04 and members 9.96 both
            // become 10.0 and pass.
            DecimalFormat decimalFormatter = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US));
            float payersTotal = Float.parseFloat(decimalFormatter.format(getTotalAmount(payersModel.getPayersList())));
            float membersTotal = Float.parseFloat(decimalFormatter.format(getTotalAmount(membersModels)));

            // Member shares must add up exactly to what the payers paid; a total above or below it
            // shows a different message and returns.
            if(membersTotal > payersTotal)
            {
                Toast.makeText(this,
                        getString(R.string.expense_member_balance_error, String.valueOf(membersTotal),
                                String.valueOf(payersTotal)), Toast.LENGTH_SHORT).show();
                return;
            }
            else if(membersTotal < payersTotal)
            {
                Toast.makeText(this,
                        getString(R.string.expense_member_balance_error2, String.valueOf(membersTotal),
                                String.valueOf(payersTotal)), Toast.LENGTH_LONG).show();
                return;
            }

           intent.putExtra(editExpFlagKey, editExpFlag);

           String editMemSplitKey = getString(R.string.intent_extra_edit_members_split_flag);
           intent.putExtra(editMemSplitKey, true);

           String payersModelKey = getString(R.string.intent_extra_payers_model);
           String membersModelKey = getString(R.string.intent_extra_members_model);
           intent.putExtra(payersModelKey, payersModel);
           intent.putExtra(membersModelKey, membersModels);

           intent.putExtra(editExpIdKey,  expId);
           intent.putExtra(commentKey,  commentStr);
           intent.putExtra(createdKey,  createdDate);

           startActivity(intent);
        }
    }

    /**
     * Adds up each row's amount; a null or empty amount counts as 0. For example, "12.5", "" and
     * null sum to 12.5. Any other non-numeric text makes Float.parseFloat throw.
     */
    float getTotalAmount(ArrayList<MembersModel> membersModels)
    {
        float totalAmount = 0;
        for (MembersModel model : membersModels)
        {
            float amount = model.getAmount() != null && model.getAmount().length() > 0?
                                Float.parseFloat(model.getAmount()): 0;
            totalAmount = totalAmount + amount;
        }
        return totalAmount;
    }

    /**
     * Writes into payerExpenseBinding, so it applies only when the payers layout was built.
     */
    void refreshPayersTotal()
    {
        float totalAmount = getTotalAmount(payersModel.getPayersList());
        payerExpenseBinding.totalAmount.setText(String.valueOf(totalAmount));
    }

    /**
     * Reads payerExpenseBinding, which only the two payers cases assign, and the payers list of
     * payersModel.
     */
    public void onEditCurrency(View view)
    {
        CurrencySelectDialog currencySelectDialog = new CurrencySelectDialog(this);
        currencySelectDialog.setCurrencySelectListener(new CurrencySelectDialog.CurrencySelectDialogListener() {
            @Override
            public void onCurrencySelect(String currency)
            {
                String symbol = dao.getSymbol(currency);
                // A currency change sets the new symbol on every payer row and on the member rows
                // forwarded to the expense page, then notifyChange() rebinds the layout so the rows
                // and the currency label update.
                for(MembersModel model : payersModel.getPayersList())
                {
                    model.setSymbol(symbol);
                }
                if(membersModels != null)
                {
                    for(MembersModel model : membersModels)
                    {
                        model.setSymbol(symbol);
                    }
                }
                // The chosen currency becomes the model's default after the symbols are updated,
                // so the rebind below shows both.
                payersModel.setDefaultCurrency(currency);
                payerExpenseBinding.notifyChange();
            }
        });
        currencySelectDialog.showDialog();
    }
}
