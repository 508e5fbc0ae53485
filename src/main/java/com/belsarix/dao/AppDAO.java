/*
 * Declares the local data operations the app needs: reading and writing groups, members, expenses
 * with their payer and member shares, currencies and exchange rates, plus a change register that
 * queues local edits. The register methods mirror ChangeRegisterDAO: registerNewExpense takes the
 * same parameters as its insertNewExpense, and registerGroupUpdate the same as its updateGroup.
 * Amount maps throughout are keyed by String with Float values. Several lookups have overloads
 * that add a default currency and an exchange-rate map, or a ratio.
 */
package com.belsarix.dao;

import android.database.Cursor;

import com.belsarix.dto.ExpenseHeader;
import com.belsarix.dto.ExpenseSummary;
import com.belsarix.dto.Group;
import com.belsarix.dto.GroupChangeRegister;
import com.belsarix.dto.Member;
import com.belsarix.dto.MembersModel;
import com.belsarix.dto.PayerSummary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public interface AppDAO {

    boolean isChangeRegisterEmpty();

    Group getGroup(long group_id);

    Group[] getGroups();

    /**
     * The two overloads accept either a list of groups or a single group.
     */
    void syncAccountData(ArrayList<Group> groups);
    void syncAccountData(Group group);

    /**
     * The two createGroup overloads differ only in whether a cloudId is supplied, and both return
     * a long id.
     */
    long createGroup(String groupName, String defaultCurrency);

    long createGroup(String groupName, String defaultCurrency, long cloudId);

    boolean isCurrencyAvailable(String currency);

    ArrayList<String> getMembers(long group_id, int active);

    Member getMemberByName(long groupId, String name);

    ArrayList<Member> getMembers(long group_id);

    ArrayList<Member> getMembersList(long group_id, int active);

    ArrayList<MembersModel> getNewMembersModelList(long group_id, String default_currency);

    HashMap<String, Member> getMembersMap(long group_id);

    boolean isValidMemberDelete(Member member, long group_id);

    void registerNewGroup(Group group);

    void registerGroupUpdate(ArrayList<GroupChangeRegister> changes, long groupCloudId, long groupId);

    /**
     * Has the same parameter list as ChangeRegisterDAO.insertNewExpense, where isUpdate selects
     * the U code over C. group_id is an int here, as in getCloudId, while most other methods take
     * long group ids.
     */
    void registerNewExpense(long groupCloudId, int group_id, ExpenseHeader expenseHeader, HashMap<String, Float> payerList, HashMap<String, Float> memberList, String create_date, String owner, int expenseType, boolean isUpdate);

    /**
     * Takes a local expense id, whereas ChangeRegisterDAO.registerDeleteExpense needs a whole
     * ExpenseHeader carrying the group id and the expense cloud id.
     */
    void registerDeleteExpense(long expId, long groupCloudId);

    /**
     * Takes no group cloud id, which ChangeRegisterDAO.registerDeleteGroupMember needs alongside
     * the local group id.
     */
    void registerDeleteGroupMember(long groupId, Member member);

    /**
     * The group id is an int here, not a long.
     */
    long getCloudId(int groupId);

    /**
     * The caller receives an open Cursor and is responsible for closing it after reading the rows.
     */
    Cursor getChangeRegister();

    void clearChangeRegister(ArrayList<Long> synced_ids);

    ArrayList<ExpenseSummary> getExpenseSummary(long group_id);

    /**
     * This overload also takes a target currency and a currency-to-rate map, and getPayersSummary
     * has the same pair of overloads.
     */
    ArrayList<ExpenseSummary> getExpenseSummary(long group_id, String default_currency, HashMap<String,Float> exchangeDetails);

    ArrayList<PayerSummary> getPayersSummary(long group_id);

    ArrayList<PayerSummary> getPayersSummary(long group_id, String default_currency, HashMap<String,Float> exchangeDetails);

    List<ExpenseHeader> getExpenseHeader(long group_id);

    ExpenseHeader getExpenseHeaderByCloudId(long expenseCloudId);

    ExpenseHeader getExpenseHeaderByExpId(long expenseId);

    HashMap<String, Float> getExpenseMap(long expense_id);

    HashMap<String, Float> getPayersMap(long expense_id);

    ArrayList<Member> getInActiveMembers(long group_id);

    long getExpenseId(long cloudId);

    ArrayList<ArrayList<ExpenseHeader>> getExpenseHeaderByCurrency(long group_id);

    boolean updateExpenseDetail(long expenseId, HashMap<String, Float> updatedMap);

    /**
     * The ratio overloads of getExpenseMap and getPayersMap add a float factor to the plain
     * lookups declared above.
     */
    HashMap<String, Float> getExpenseMap(long expense_id, float ratio);

    HashMap<String, Float> getPayersMap(long expense_id, float ratio);

    void deleteExpense(long expense_id);

    String getDefaultCurrency(long group_id);

    ArrayList<String> getCurrencies();

    String getSymbol(String currency);

    boolean updateGroupDefaultCurrency(long groupId, String updatedCurrency);

    String getCurrencyDetailList(String currencyCode);

    void updateGroupCloudId(long group_id, long cloud_id);

    void updateGroupCloudIdInRegister(long group_id, long cloud_id);

    void updateExpenseCloudIdInRegister(long expCloudId, long groupId, long expId);

    void updateExpenseCloudId(long expCloudId, long groupId, long expId);

    void clearUserData();

    boolean ifAllExchangeRatesFound(String default_currency, Set<String> distinctCurrencies);

    /**
     * Rates come back as a String-to-Float map. ifAllExchangeRatesFound and
     * getExpiredOrNotFoundExchangeCurrencies take the same default currency and currency set.
     */
    HashMap<String, Float> getExchangeRates(String default_currency, Set<String> distinctCurrencies);

    void insertOrUpdateExchangeRates(HashMap<String, Float> exchangeRates, String default_currency);

    long getGroupIdByCloudId(long cloudId);

    Group getGroupByCloudId(long cloudId);

    boolean updateGroupNameByCloudId(long cloudId, String updateValue);

    boolean updateGroupName(long groupId, String updateValue);

    long getGroupId(String groupName);

    String getGroupName(long groupId);

    Set<String> getDistinctCurrencies(long group_id);

    boolean isExpenseEmpty(long group_id);

    Set<String> getExpiredOrNotFoundExchangeCurrencies(String default_currency, Set<String> distinctCurrencies);

    HashMap<String,Float> getExchangeRatesFromUSD(String default_currency, Set<String> expiredCurrencies);

    public void addMembers(long groupId, ArrayList<Member> members);

    void deleteMember(long groupId, String memberName);

    void updateMember(long groupId, Member oldMember, Member newMember);

    void deleteGroup(long groupId);

    ArrayList<HashMap<String, String>> filterCurrencyDetailList(String constraint);

    ArrayList<String> getCurrencyDetailList();

    ArrayList<HashMap<String, String>> getCurrencyDetailMap();

    boolean updatePayerList(long expenseId, HashMap<String, Float> updatedPayersMap);

    void updateExpenseHeader(long expense_id, String currency, String comment, String updateDate, boolean updateCreationDate);

    void updateCurrencyUsedTime(String currency);

    long createExpenseHeader(long group_id, String currency, String comment, int type, String creationDate);

    /**
     * Unlike registerGroupUpdate, this takes an email string in place of the local group id.
     */
    void updateGroup(ArrayList<GroupChangeRegister> changes, long groupCloudId, String email);
}
