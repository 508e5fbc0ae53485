/*
 * Builds a dialog with a centered title that lists currency rows from the DAO in a RecyclerView,
 * filters them as the user types and reports the chosen currency code to a listener. The
 * constructor does all the setup and loads the full list once through getCurrencyDetailMap. After
 * that, each keystroke in the search bar replaces the adapter's items with the result of
 * filterCurrencyDetailList. Tapping a row shows a toast, passes the row's code to the listener and
 * closes the dialog, so setCurrencySelectListener must be called before any row can be tapped.
 */
package com.belsarix.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.Layout;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.AlignmentSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belsarix.R;
import com.belsarix.adapters.CurrencySelectListAdapter;
import com.belsarix.dao.AppDAO;
import com.belsarix.dao.AppDAOImpl;

import java.util.ArrayList;
import java.util.HashMap;

public class CurrencySelectDialog extends AlertDialog {

	Context context;
	AppDAO dao;
	CurrencySelectDialogListener listener;

	public interface CurrencySelectDialogListener{
		/**
		 * Receives the value stored under "code" in the tapped row's map.
		 */
		void onCurrencySelect(String code);
	}

	public CurrencySelectDialog(Context context) {
		super(context);
		this.context = context;
		dao = new AppDAOImpl(context);
		initialize();
	}

	public void setCurrencySelectListener(CurrencySelectDialogListener listener){
		this.listener = listener;
	}
	private void initialize() {
		ArrayList<HashMap<String, String>> currencyList = this.dao.getCurrencyDetailMap();
		View contentView = LayoutInflater.from(getContext()).inflate(R.layout.currency_select_dialog_layout, null);
		CurrencySelectListAdapter currencySelectListAdapter = new CurrencySelectListAdapter(context, currencyList);
		SpannableString title = new SpannableString(context.getString(R.string.select_currency));
		// The span runs from 0 to the title's length, so the whole title is centered.
		title.setSpan(
				new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER),
				0,
				title.length(),
				0
		);
		setTitle(title);
		setView(contentView);

		RecyclerView recyclerView = contentView.findViewById(R.id.currency_list);
		recyclerView.setLayoutManager(new LinearLayoutManager(context));
		currencySelectListAdapter.setClickListener((itemData) -> {
			// Rows are maps keyed by "name" and "code". A row with name Euro and code EUR produces
			// the toast "Euro(EUR)".
			String currencyName = itemData.get("name");
			String currencyCode = itemData.get("code");
			Toast.makeText(this.context, currencyName + "("+ currencyCode +")", Toast.LENGTH_SHORT).show();
			listener.onCurrencySelect(currencyCode);
			dismiss();
		});
		recyclerView.setAdapter(currencySelectListAdapter);

		EditText searchBar = contentView.findViewById(R.id.search_bar);
		searchBar.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
				// The DAO filters on the whole current text rather than on the list already shown,
				// so deleting characters widens the results again.
				ArrayList<HashMap<String, String>> filtered = dao.filterCurrencyDetailList(charSequence.toString());
				currencySelectListAdapter.setItem(filtered);
				currencySelectListAdapter.notifyDataSetChanged();
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});

		// Cancel only cancels the dialog; the listener is not called.
		setButton(BUTTON_NEGATIVE, context.getString(R.string.cancel_text), (dialogInterface, which) -> {
			cancel();
		});

	}


	public void showDialog() {
		show();
	}

}
