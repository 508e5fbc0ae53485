/*
 * Builds a dialog with a centered title, a radio group for export type and three checkboxes. When
 * the share button is pressed, it passes the chosen format and the three check states to a
 * listener. The views are looked up on the dialog at the moment of the press, so the reported
 * values are whatever is on screen then. The listener is called without a null check, so it must
 * be set before share is pressed.
 */
package com.belsarix.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Layout;
import android.text.SpannableString;
import android.text.style.AlignmentSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.belsarix.R;

public class ShareReportDialog extends AlertDialog {

	Context context;
	ShareReportDialogListener listener = null;

	public interface ShareReportDialogListener {
		void onShareReport(ReportType type, boolean expense, boolean balances, boolean summary);
	}
	public enum ReportType {PDF, CSV}

	public ShareReportDialog(Context context) {
		super(context);
		this.context = context;
		initialize();
	}

	public void setShareReportListener(ShareReportDialogListener listener) {
		this.listener = listener;
	}

	private void initialize() {
		View contentView = LayoutInflater.from(context).inflate(R.layout.share_report_dialog_layout, null);

		SpannableString title = new SpannableString(context.getString(R.string.share_report_title));
		title.setSpan(
				new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER),
				0,
				title.length(),
				0
		);
		setTitle(title);
		// The four numbers are the left, top, right and bottom spacing around the inflated layout,
		// in pixels.
		setView(contentView, 30, 20, 10, 10);

		setButton(BUTTON_POSITIVE, context.getString(R.string.share_text),
				(dialogInterface, which) -> {
					RadioGroup exportTypeGroup = findViewById(R.id.export_type);
					int selectedId = exportTypeGroup.getCheckedRadioButtonId();
					RadioButton selectedButton = findViewById(selectedId);
					// The format is chosen by the radio button's visible text. Only a label of
					// exactly "PDF" maps to PDF; any other label maps to CSV.
					String exportLabel = selectedButton.getText().toString();
					ShareReportDialog.ReportType type;
					if (exportLabel.equals("PDF")) {
						type = ReportType.PDF;
					} else {
						type = ReportType.CSV;
					}

					CheckBox expenseChk = findViewById(R.id.check_expenses);
					CheckBox balanceChk = findViewById(R.id.check_balances);
					CheckBox summaryChk = findViewById(R.id.check_summary);
					// The flags are passed in the order expenses, balances, summary, which is the
					// order of the interface's parameters.
					listener.onShareReport(type, expenseChk.isChecked(), balanceChk.isChecked(), summaryChk.isChecked());
				});
		setButton(BUTTON_NEGATIVE, context.getString(R.string.cancel_text), (dialogInterface, which) -> {
			cancel();

		});
	}

	public void showDialog() {
		show();
	}
}
