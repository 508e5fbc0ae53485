/*
 * Turns an inflated view plus a layout resource id into the matching binding object, and converts
 * between layout tag strings, layout ids and bindable property ids. getDataBinder first maps the
 * layout id to a private index from 1 to 17 through INTERNAL_LAYOUT_ID_LOOKUP. It then checks the
 * root view's tag against the expected "layout/<name>_0" string before building that layout's
 * binding class. getLayoutId reads the reverse table from tag string to layout id, and
 * convertBrIdToString maps a BR number to its name. Layout ids missing from the tables yield null
 * or 0 rather than an error, and collectDependencies hands back one further mapper from the
 * library's baseAdapters package.
 */
package com.belsarix;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.belsarix.databinding.ActivityCreateExpenseBindingImpl;
import com.belsarix.databinding.ActivitySettleExpenseBindingImpl;
import com.belsarix.databinding.ActivitySettlePaymentBindingImpl;
import com.belsarix.databinding.ActivitySplitMembersExpenseBindingImpl;
import com.belsarix.databinding.ActivitySplitPayersExpenseBindingImpl;
import com.belsarix.databinding.BalanceCardLayoutBindingImpl;
import com.belsarix.databinding.CreateExpenseMembersDialogLayoutBindingImpl;
import com.belsarix.databinding.CreateExpenseMembersListLayoutBindingImpl;
import com.belsarix.databinding.CreateExpensePayersDialogLayoutBindingImpl;
import com.belsarix.databinding.CreateExpensePayersDialogListLayoutBindingImpl;
import com.belsarix.databinding.CreateExpensePayersLayoutBindingImpl;
import com.belsarix.databinding.CreateExpensePayersListLayoutBindingImpl;
import com.belsarix.databinding.CreateGroupAddMemberLayoutBindingImpl;
import com.belsarix.databinding.EditGroupListBindingImpl;
import com.belsarix.databinding.PayerSummaryCardLayoutBindingImpl;
import com.belsarix.databinding.SettleDistinctCurrencySettleCardLayoutBindingImpl;
import com.belsarix.databinding.SplitExpenseMembersListLayoutBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Four places must agree for each layout: a LAYOUT_ constant, its entry in the static block, a
 * case in getDataBinder with the tag string, and an entry in InnerLayoutIdLookup. Leaving one out
 * makes that layout fall through to null, 0 or an exception.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * The LAYOUT_ indexes run from 1 to 17 with no gaps or repeats, and none may be 0.
     * SparseIntArray.get returns 0 for a missing key, and getDataBinder treats any value not above
     * 0 as an unknown layout.
     */
    private static final int LAYOUT_ACTIVITYCREATEEXPENSE = 1;
    private static final int LAYOUT_ACTIVITYSETTLEEXPENSE = 2;
    private static final int LAYOUT_ACTIVITYSETTLEPAYMENT = 3;
    private static final int LAYOUT_ACTIVITYSPLITMEMBERSEXPENSE = 4;
    private static final int LAYOUT_ACTIVITYSPLITPAYERSEXPENSE = 5;
    private static final int LAYOUT_BALANCECARDLAYOUT = 6;
    private static final int LAYOUT_CREATEEXPENSEMEMBERSDIALOGLAYOUT = 7;
    private static final int LAYOUT_CREATEEXPENSEMEMBERSLISTLAYOUT = 8;
    private static final int LAYOUT_CREATEEXPENSEPAYERSDIALOGLAYOUT = 9;
    private static final int LAYOUT_CREATEEXPENSEPAYERSDIALOGLISTLAYOUT = 10;
    private static final int LAYOUT_CREATEEXPENSEPAYERSLAYOUT = 11;
    private static final int LAYOUT_CREATEEXPENSEPAYERSLISTLAYOUT = 12;
    private static final int LAYOUT_CREATEGROUPADDMEMBERLAYOUT = 13;
    private static final int LAYOUT_EDITGROUPLIST = 14;
    private static final int LAYOUT_PAYERSUMMARYCARDLAYOUT = 15;
    private static final int LAYOUT_SETTLEDISTINCTCURRENCYSETTLECARDLAYOUT = 16;
    private static final int LAYOUT_SPLITEXPENSEMEMBERSLISTLAYOUT = 17;
    /**
     * The capacity of 17 matches the number of puts below; it is only a starting size, so more
     * entries still fit.
     */
    private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(17);

    static {
        // Keys are the app's layout resource ids and values are the private indexes. For example,
        // the id for activity_create_expense becomes 1 and selects the first case of the switch;
        // the table is filled once, when the class is initialized.
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_create_expense, LAYOUT_ACTIVITYCREATEEXPENSE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_settle_expense, LAYOUT_ACTIVITYSETTLEEXPENSE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_settle_payment, LAYOUT_ACTIVITYSETTLEPAYMENT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_split_members_expense, LAYOUT_ACTIVITYSPLITMEMBERSEXPENSE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_split_payers_expense, LAYOUT_ACTIVITYSPLITPAYERSEXPENSE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.balance_card_layout, LAYOUT_BALANCECARDLAYOUT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.create_expense_members_dialog_layout, LAYOUT_CREATEEXPENSEMEMBERSDIALOGLAYOUT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.create_expense_members_list_layout, LAYOUT_CREATEEXPENSEMEMBERSLISTLAYOUT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.create_expense_payers_dialog_layout, LAYOUT_CREATEEXPENSEPAYERSDIALOGLAYOUT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.create_expense_payers_dialog_list_layout, LAYOUT_CREATEEXPENSEPAYERSDIALOGLISTLAYOUT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.create_expense_payers_layout, LAYOUT_CREATEEXPENSEPAYERSLAYOUT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.create_expense_payers_list_layout, LAYOUT_CREATEEXPENSEPAYERSLISTLAYOUT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.create_group_add_member_layout, LAYOUT_CREATEGROUPADDMEMBERLAYOUT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.edit_group_list, LAYOUT_EDITGROUPLIST);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.payer_summary_card_layout, LAYOUT_PAYERSUMMARYCARDLAYOUT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.settle_distinct_currency_settle_card_layout, LAYOUT_SETTLEDISTINCTCURRENCYSETTLECARDLAYOUT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.split_expense_members_list_layout, LAYOUT_SPLITEXPENSEMEMBERSLISTLAYOUT);
    }

    /**
     * Returns a new binding for a single root view, or null when layoutId is not one of the 17
     * layouts known here, so callers must handle null for other layouts. The view's tag confirms
     * that the view came from the expected layout file.
     */
    public ViewDataBinding getDataBinder(DataBindingComponent mapperComponent, View view, int layoutId) {
        // An unknown layoutId gives 0 from the lookup, so the if below is skipped and the method
        // returns null without touching the view.
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if (localizedLayoutId > 0) {
            // The tag is read only for known layouts, so a tagless view of an unknown layout still
            // yields null instead of an exception.
            Object tag = view.getTag();
            // A known layout whose root view has no tag throws RuntimeException before any binding
            // is created.
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            // Every case either returns a binding or throws, so control reaches the final return
            // null only when the layout id was unknown.
            switch (localizedLayoutId) {
                case LAYOUT_ACTIVITYCREATEEXPENSE:
                    // The literal is on the left of equals, so a tag that is not a String, or one
                    // with a different suffix such as "layout/activity_create_expense_1", fails
                    // the test and reaches the throw below. A tag of
                    // "layout/activity_create_expense_0" with the activity_create_expense id
                    // builds ActivityCreateExpenseBindingImpl.
                    if ("layout/activity_create_expense_0".equals(tag)) {
                        return new ActivityCreateExpenseBindingImpl(mapperComponent, view);
                    }
                    // The message includes the received tag, so a mismatch between the layout id
                    // and the view shows what tag the view actually carries.
                    throw new IllegalArgumentException("The tag for activity_create_expense is invalid. Received: " + tag);
                case LAYOUT_ACTIVITYSETTLEEXPENSE:
                    if ("layout/activity_settle_expense_0".equals(tag)) {
                        return new ActivitySettleExpenseBindingImpl(mapperComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_settle_expense is invalid. Received: " + tag);
                case LAYOUT_ACTIVITYSETTLEPAYMENT:
                    if ("layout/activity_settle_payment_0".equals(tag)) {
                        return new ActivitySettlePaymentBindingImpl(mapperComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_settle_payment is invalid. Received: " + tag);
                case LAYOUT_ACTIVITYSPLITMEMBERSEXPENSE:
                    if ("layout/activity_split_members_expense_0".equals(tag)) {
                        return new ActivitySplitMembersExpenseBindingImpl(mapperComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_split_members_expense is invalid. Received: " + tag);
                case LAYOUT_ACTIVITYSPLITPAYERSEXPENSE:
                    if ("layout/activity_split_payers_expense_0".equals(tag)) {
                        return new ActivitySplitPayersExpenseBindingImpl(mapperComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_split_payers_expense is invalid. Received: " + tag);
                case LAYOUT_BALANCECARDLAYOUT:
                    if ("layout/balance_card_layout_0".equals(tag)) {
                        return new BalanceCardLayoutBindingImpl(mapperComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for balance_card_layout is invalid. Received: " + tag);
                case LAYOUT_CREATEEXPENSEMEMBERSDIALOGLAYOUT:
                    if ("layout/create_expense_members_dialog_layout_0".equals(tag)) {
                        return new CreateExpenseMembersDialogLayoutBindingImpl(mapperComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for create_expense_members_dialog_layout is invalid. Received: " + tag);
                case LAYOUT_CREATEEXPENSEMEMBERSLISTLAYOUT:
                    if ("layout/create_expense_members_list_layout_0".equals(tag)) {
                        return new CreateExpenseMembersListLayoutBindingImpl(mapperComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for create_expense_members_list_layout is invalid. Received: " + tag);
                case LAYOUT_CREATEEXPENSEPAYERSDIALOGLAYOUT:
                    if ("layout/create_expense_payers_dialog_layout_0".equals(tag)) {
                        return new CreateExpensePayersDialogLayoutBindingImpl(mapperComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for create_expense_payers_dialog_layout is invalid. Received: " + tag);
                case LAYOUT_CREATEEXPENSEPAYERSDIALOGLISTLAYOUT:
                    if ("layout/create_expense_payers_dialog_list_layout_0".equals(tag)) {
                        return new CreateExpensePayersDialogListLayoutBindingImpl(mapperComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for create_expense_payers_dialog_list_layout is invalid. Received: " + tag);
                case LAYOUT_CREATEEXPENSEPAYERSLAYOUT:
                    if ("layout/create_expense_payers_layout_0".equals(tag)) {
                        return new CreateExpensePayersLayoutBindingImpl(mapperComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for create_expense_payers_layout is invalid. Received: " + tag);
                case LAYOUT_CREATEEXPENSEPAYERSLISTLAYOUT:
                    if ("layout/create_expense_payers_list_layout_0".equals(tag)) {
                        return new CreateExpensePayersListLayoutBindingImpl(mapperComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for create_expense_payers_list_layout is invalid. Received: " + tag);
                case LAYOUT_CREATEGROUPADDMEMBERLAYOUT:
                    if ("layout/create_group_add_member_layout_0".equals(tag)) {
                        return new CreateGroupAddMemberLayoutBindingImpl(mapperComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for create_group_add_member_layout is invalid. Received: " + tag);
                case LAYOUT_EDITGROUPLIST:
                    if ("layout/edit_group_list_0".equals(tag)) {
                        return new EditGroupListBindingImpl(mapperComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for edit_group_list is invalid. Received: " + tag);
                case LAYOUT_PAYERSUMMARYCARDLAYOUT:
                    if ("layout/payer_summary_card_layout_0".equals(tag)) {
                        return new PayerSummaryCardLayoutBindingImpl(mapperComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for payer_summary_card_layout is invalid. Received: " + tag);
                case LAYOUT_SETTLEDISTINCTCURRENCYSETTLECARDLAYOUT:
                    if ("layout/settle_distinct_currency_settle_card_layout_0".equals(tag)) {
                        return new SettleDistinctCurrencySettleCardLayoutBindingImpl(mapperComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for settle_distinct_currency_settle_card_layout is invalid. Received: " + tag);
                case LAYOUT_SPLITEXPENSEMEMBERSLISTLAYOUT:
                    if ("layout/split_expense_members_list_layout_0".equals(tag)) {
                        return new SplitExpenseMembersListLayoutBindingImpl(mapperComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for split_expense_members_list_layout is invalid. Received: " + tag);
            }
        }
        // Reached only for layout ids missing from INTERNAL_LAYOUT_ID_LOOKUP.
        return null;
    }

    /**
     * Takes an array of root views, checks only the first view's tag, and returns null on every
     * path that does not throw.
     */
    public ViewDataBinding getDataBinder(DataBindingComponent mapperComponent, View[] views, int layoutId) {
        // The order of the tests matters: a null or empty array is checked before views[0] is
        // read, so it returns null instead of throwing an index or null-pointer exception. Only a
        // known layout whose first view has no tag throws.
        if (views != null && views.length != 0 && INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId) > 0 && views[0].getTag() == null) {
            throw new RuntimeException("view must have a tag");
        }
        // Also returned for a known layout whose first view does carry a tag.
        return null;
    }

    /**
     * Works in the reverse direction from the tag check, mapping a tag string to the layout
     * resource id and returning 0 for a null tag or one not in the table.
     * "layout/edit_group_list_0" gives the edit_group_list id, while "layout/edit_group_list_1"
     * gives 0.
     */
    public int getLayoutId(String tag) {
        Integer tmpVal;
        // HashMap.get would accept a null key and return null, but testing tag first skips the map
        // entirely. For a null tag, InnerLayoutIdLookup is therefore never touched and never
        // initialized.
        if (tag == null || (tmpVal = InnerLayoutIdLookup.sKeys.get(tag)) == null) {
            return 0;
        }
        // The Integer is unboxed here; it cannot be null at this point because the null case has
        // already returned.
        return tmpVal;
    }

    /**
     * Returns the property name for a BR id; for example, 14 gives "isAmountExpr". An id outside 0
     * to 34 gives null from SparseArray.get.
     */
    public String convertBrIdToString(int localId) {
        return InnerBrLookup.sKeys.get(localId);
    }

    /**
     * Returns a fresh one-element list on each call, holding a new mapper instance from the
     * library's baseAdapters package.
     */
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    /**
     * Holder class whose table is built only when getLayoutId first reads sKeys. A nested class is
     * initialized on first use, not when the outer class loads.
     */
    private static class InnerLayoutIdLookup {
        static final HashMap<String, Integer> sKeys = new HashMap<>(17);

        static {
            // Keys must match, character for character, the tag literals tested in getDataBinder,
            // so a tag accepted there resolves here to the same layout id.
            sKeys.put("layout/activity_create_expense_0", R.layout.activity_create_expense);
            sKeys.put("layout/activity_settle_expense_0", R.layout.activity_settle_expense);
            sKeys.put("layout/activity_settle_payment_0", R.layout.activity_settle_payment);
            sKeys.put("layout/activity_split_members_expense_0", R.layout.activity_split_members_expense);
            sKeys.put("layout/activity_split_payers_expense_0", R.layout.activity_split_payers_expense);
            sKeys.put("layout/balance_card_layout_0", R.layout.balance_card_layout);
            sKeys.put("layout/create_expense_members_dialog_layout_0", R.layout.create_expense_members_dialog_layout);
            sKeys.put("layout/create_expense_members_list_layout_0", R.layout.create_expense_members_list_layout);
            sKeys.put("layout/create_expense_payers_dialog_layout_0", R.layout.create_expense_payers_dialog_layout);
            sKeys.put("layout/create_expense_payers_dialog_list_layout_0", R.layout.create_expense_payers_dialog_list_layout);
            sKeys.put("layout/create_expense_payers_layout_0", R.layout.create_expense_payers_layout);
            sKeys.put("layout/create_expense_payers_list_layout_0", R.layout.create_expense_payers_list_layout);
            sKeys.put("layout/create_group_add_member_layout_0", R.layout.create_group_add_member_layout);
            sKeys.put("layout/edit_group_list_0", R.layout.edit_group_list);
            sKeys.put("layout/payer_summary_card_layout_0", R.layout.payer_summary_card_layout);
            sKeys.put("layout/settle_distinct_currency_settle_card_layout_0", R.layout.settle_distinct_currency_settle_card_layout);
            sKeys.put("layout/split_expense_members_list_layout_0", R.layout.split_expense_members_list_layout);
        }

        /**
         * The private constructor keeps the holder from being instantiated; only its static field
         * is used.
         */
        private InnerLayoutIdLookup() {
        }
    }

    /**
     * Holds the table from BR id to name, built lazily on the first convertBrIdToString call in
     * the same way as InnerLayoutIdLookup.
     */
    private static class InnerBrLookup {
        /**
         * A capacity of 35 covers ids 0 through 34.
         */
        static final SparseArray<String> sKeys = new SparseArray<>(35);

        static {
            // Each entry pairs a BR constant's number with that constant's own name. A renumbered
            // or new BR field must be mirrored here, or its name lookup returns null or the wrong
            // string.
            sKeys.put(0, "_all");
            sKeys.put(1, "amount");
            sKeys.put(2, "balance");
            sKeys.put(3, "color");
            sKeys.put(4, "comment");
            sKeys.put(5, "contact");
            sKeys.put(6, "creationDate");
            sKeys.put(7, "currencyList");
            sKeys.put(8, "defaultCurrency");
            sKeys.put(9, "editFlag");
            sKeys.put(10, "email");
            sKeys.put(11, "expensePageModel");
            sKeys.put(12, "group");
            sKeys.put(13, "initChar");
            sKeys.put(14, "isAmountExpr");
            sKeys.put(15, "isSelected");
            sKeys.put(16, "isVisible");
            sKeys.put(17, "itemSelectedListener");
            sKeys.put(18, "listeners");
            sKeys.put(19, "member");
            sKeys.put(20, "members");
            sKeys.put(21, "membersModelLeft");
            sKeys.put(22, "membersModelRight");
            sKeys.put(23, "membersModels");
            sKeys.put(24, "name");
            sKeys.put(25, "onRowSelectListener");
            sKeys.put(26, "payer");
            sKeys.put(27, "payersList");
            sKeys.put(28, "payersModel");
            sKeys.put(29, "payment");
            sKeys.put(30, "selectedMemberName");
            sKeys.put(31, "settleExpenseModel");
            sKeys.put(32, "settleInfoModel");
            sKeys.put(33, "symbol");
            sKeys.put(34, "view");
        }

        private InnerBrLookup() {
        }
    }
}
