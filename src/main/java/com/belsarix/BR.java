/*
 * Assigns a fixed int id to each bindable property name, from 0 for _all up to 34 for view, so
 * other code can refer to a property by number. DataBinderMapperImpl.InnerBrLookup maps these same
 * numbers back to the same names, so an id added, removed or renumbered here has to be changed
 * there as well.
 */
package com.belsarix;

public class BR {
	public static final int _all = 0;

	public static final int amount = 1;

	public static final int balance = 2;

	public static final int color = 3;

	public static final int comment = 4;

	public static final int contact = 5;

	public static final int creationDate = 6;

	public static final int currencyList = 7;

	public static final int defaultCurrency = 8;

	public static final int editFlag = 9;

	public static final int email = 10;

	public static final int expensePageModel = 11;

	public static final int group = 12;

	public static final int initChar = 13;

	public static final int isAmountExpr = 14;

	public static final int isSelected = 15;

	public static final int isVisible = 16;

	public static final int itemSelectedListener = 17;

	public static final int listeners = 18;

	public static final int member = 19;

	public static final int members = 20;

	public static final int membersModelLeft = 21;

	public static final int membersModelRight = 22;

	public static final int membersModels = 23;

	public static final int name = 24;

	public static final int onRowSelectListener = 25;

	public static final int payer = 26;

	public static final int payersList = 27;

	public static final int payersModel = 28;

	public static final int payment = 29;

	public static final int selectedMemberName = 30;

	public static final int settleExpenseModel = 31;

	public static final int settleInfoModel = 32;

	public static final int symbol = 33;

	/**
	 * The highest id, 34, is why InnerBrLookup sizes its table for 35 entries.
	 */
	public static final int view = 34;
}
