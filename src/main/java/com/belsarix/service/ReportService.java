/*
 * Turns a group's recorded expenses into who-owes-whom balances and per-member summaries. Each
 * expense's payer amounts and member shares become a table whose cell (row, column) holds how much
 * the row member paid toward the column member's share. These tables are summed, either per
 * currency or after conversion to one currency, and opposite debts are netted pairwise. Graph
 * passes then reroute debts along chains, cancel cycles and rebalance pairs of debtors who share
 * two creditors. PayNode graphs are rebuilt from the table whenever a pass needs them, with edges
 * running from the column member to the row member, so the table is the only state carried between
 * passes. simplifyExpense and its helpers change the table they are given in place.
 */
package com.belsarix.service;

import android.content.Context;
import android.util.Log;

import com.belsarix.dao.AppDAO;
import com.belsarix.dao.AppDAOImpl;
import com.belsarix.dto.Balance;
import com.belsarix.dto.ExpenseHeader;
import com.belsarix.dto.Member;
import com.belsarix.dto.PayNode;
import com.belsarix.dto.Payer;
import com.belsarix.dto.PayerSummary;
import com.belsarix.dto.SummaryReport;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Holds no fields, so every instance behaves the same and methods share state only through the
 * tables and maps passed between them.
 */
public class ReportService {

    /**
     * Returns the keys as a sorted array. This fixes the iteration order regardless of hash order,
     * and gives a separate snapshot so loops that put into the table they read keep walking the
     * same keys.
     */
    private String[] getKeysArray(Set<String> keyset) {
        String[] keys = new String[keyset.size()];
        keyset.toArray(keys);
        Arrays.sort(keys);
        return keys;
    }

    /**
     * Works like getKeysArray but for graph nodes; Arrays.sort on an object array relies on
     * PayNode's natural ordering and throws ClassCastException without one.
     */
    private PayNode[] getNodeArray(Set<PayNode> keyset) {
        PayNode[] keys = new PayNode[keyset.size()];
        keyset.toArray(keys);
        Arrays.sort(keys);
        return keys;
    }


    /**
     * Splits each expense between payers greedily and records how much the row member paid toward
     * the column member's share. Both input maps are lowered in place as amounts are matched, so
     * callers see what was left over. Example: A paid 30 and the shares are A 10, B 10, C 10. The
     * first pass puts (A,A)=10 and leaves A with 20; the second pass puts (A,B)=10 and (A,C)=10
     * and leaves A with 0. Any share beyond the total paid stays unassigned.
     */
    public Table<String, String, Float> generateExpenseReport(HashMap<String, Float> payerList, HashMap<String, Float> expenseMap ) {

        Table<String, String, Float> expenseTable = HashBasedTable.create();
        String[] payerArr = getKeysArray(payerList.keySet());

        // First pass: each payer covers their own share before anyone else's, so the diagonal cell
        // gets the smaller of paid and owed. A payer with no share entry is skipped and keeps the
        // full amount.
        for (String key: payerArr) {
            float payerAmount = payerList.get(key);
            if(expenseMap.containsKey(key)) {
                float expenseAmount = expenseMap.get(key);

                if(payerAmount >= expenseAmount) {
                    payerAmount = payerAmount - expenseAmount;
                    expenseTable.put(key, key, expenseAmount);
                    expenseAmount = 0;
                } else {
                    // The share exceeds what the member paid, so the whole payment goes to their
                    // own share and the rest of the share waits for other payers in the second
                    // pass.
                    expenseAmount = expenseAmount - payerAmount;
                    expenseTable.put(key, key, payerAmount);
                    payerAmount = 0;
                }

                payerList.put(key, payerAmount);
                expenseMap.put(key, expenseAmount);
            }
        }


        // Key arrays are taken again after the first pass; only values changed, so the key sets
        // are the same as before.
        String[] payerArray = getKeysArray(payerList.keySet());
        String[] expenseArray = getKeysArray(expenseMap.keySet());

        // Second pass: payers in sorted order pay down the other members' remaining shares, also
        // in sorted order, until their own balance reaches zero. A share already at zero adds no
        // cell.
        for (String key: payerArray) {
            float payerAmount = payerList.get(key);
            for (String item: expenseArray) {
                // The payerAmount check stops a drained payer from writing further cells, and
                // skipping the payer's own id keeps the diagonal from the first pass intact.
                if(!item.equals(key) && payerAmount > 0) {
                    float expenseAmount = expenseMap.get(item);
                    if(expenseAmount > 0) {
                        if(payerAmount >= expenseAmount) {
                            payerAmount = payerAmount - expenseAmount;
                            expenseTable.put(key, item, expenseAmount);
                            expenseAmount = 0;
                        } else {
                            expenseAmount = expenseAmount - payerAmount;
                            expenseTable.put(key, item, payerAmount);
                            payerAmount = 0;
                        }
                        expenseMap.put(item, expenseAmount);
                        payerList.put(key, payerAmount);
                    }
                }
            }
        }

        return expenseTable;
    }

    /**
     * Adds two tables cell by cell over the union of their row and column keys, treating a missing
     * cell as 0. The result holds every row/column pair, many of them as 0. Example: (A,B) of 10
     * in one table and 5 in the other gives 15. Neither input is changed.
     */
    public Table<String, String, Float> mergeExpenseTable(Table<String, String, Float> expenseTable_1, Table<String, String, Float> expenseTable_2) {

        Table<String, String, Float> mergedExpenseTable = HashBasedTable.create();
        Set<String> rowKeys = new HashSet<>();
        Set<String> colKeys = new HashSet<>();


        rowKeys.addAll(expenseTable_1.rowKeySet());
        rowKeys.addAll(expenseTable_2.rowKeySet());
        colKeys.addAll(expenseTable_1.columnKeySet());
        colKeys.addAll(expenseTable_2.columnKeySet());

        String[] rowKeysArray = getKeysArray(rowKeys);
        String[] colKeysArray = getKeysArray(colKeys);

        for(String row: rowKeysArray) {
            for (String col: colKeysArray) {

                float amount_1 = 0.00f;
                float amount_2 = 0.00f;

                if(expenseTable_1.contains(row, col)) {
                    amount_1 = expenseTable_1.get(row, col);
                }
                if(expenseTable_2.contains(row, col)) {
                    amount_2 = expenseTable_2.get(row, col);
                }

                mergedExpenseTable.put(row, col, amount_1 + amount_2);
            }
        }

        return mergedExpenseTable;
    }

    /**
     * Nets opposite debts for each pair: a cell and its mirror both lose the smaller of the two,
     * so at most one of them stays positive. Example: (A,B)=30 and (B,A)=10 become 20 and 0.
     * Diagonal cells become 0 because each is its own mirror.
     */
    public Table<String, String, Float> consolidateExpenses(Table<String, String, Float> inputTable) {

        Table<String, String, Float> outputTable = HashBasedTable.create();
        Set<String> rowKeys = new HashSet<>();
        Set<String> colKeys = new HashSet<>();

        rowKeys.addAll(inputTable.rowKeySet());
        colKeys.addAll(inputTable.columnKeySet());

        String[] rowKeySet = getKeysArray(rowKeys);
        String[] colKeySet = getKeysArray(colKeys);

        for (String rowKey: rowKeySet) {
            for (String colKey: colKeySet) {

                float outAmt_1 = 0.00f;
                float outAmt_2 = 0.00f;
                float finalVal = 0.00f;

                // Values are always read from inputTable, so visiting (A,B) and later (B,A) writes
                // the same result twice. The output has every key pair filled in both directions,
                // which makes its row and column key sets equal.
                if(inputTable.contains(rowKey, colKey)) {
                    outAmt_1 = inputTable.get(rowKey, colKey);
                }

                if(inputTable.contains(colKey, rowKey)) {
                    outAmt_2 = inputTable.get(colKey, rowKey);
                }

                finalVal = Math.min(outAmt_1, outAmt_2);
                outAmt_1 = outAmt_1 - finalVal;
                outAmt_2 = outAmt_2 - finalVal;

                outputTable.put(rowKey, colKey, outAmt_1);
                outputTable.put(colKey, rowKey, outAmt_2);

            }
        }

        return outputTable;
    }

    /**
     * Makes one unlinked PayNode per column key. Later graph code looks up row keys in this map
     * too, which works for consolidateExpenses output, where row and column keys are the same.
     */
    HashMap<String, PayNode> createNodes(Table<String, String, Float> sourceTable) {

        HashMap<String, PayNode> payNodes = new HashMap<>();
        Set<String> rowKeys = sourceTable.columnKeySet();
        String[] rowKeySet = getKeysArray(rowKeys);

        for(String key: rowKeySet) {
            PayNode payNode = new PayNode();
            payNode.setNodeId(key);
            payNodes.put(key, payNode);
        }

        return payNodes;
    }

    /**
     * Builds fresh nodes with the same ids but no links, so each linkNodes call starts from an
     * empty graph and never adds edges to the nodes it was given.
     */
    HashMap<String, PayNode> copyNodeMap(HashMap<String, PayNode> sourceNodeMap) {

        HashMap<String, PayNode> payNodes = new HashMap<>();
        Set<String> allKeys = sourceNodeMap.keySet();
        String[] allKeysArr = getKeysArray(allKeys);

        for(String key: allKeysArr) {
            PayNode payNode = new PayNode();
            payNode.setNodeId(key);
            payNodes.put(key, payNode);
        }

        return payNodes;
    }

    /**
     * Builds the debt graph: a positive off-diagonal cell (row, col) becomes an edge from the col
     * node to the row node carrying that amount, so edges point from the member who owes to the
     * member who paid. Example: (B,A)=10 gives the edge A→B of 10. Zero cells make no edge, so a
     * pass that zeroes a cell removes that link at the next rebuild.
     */
    HashMap<String, PayNode> linkNodes(Table<String, String, Float> sourceTable, HashMap<String, PayNode> payNodes) {


        HashMap<String, PayNode> payNodeLinks = copyNodeMap(payNodes);

        Set<String> colset = sourceTable.columnKeySet();
        Set<String> rowset = sourceTable.rowKeySet();

        String[] colArray = getKeysArray(colset);
        String[] rowArray = getKeysArray(rowset);

        for (String colItem: colArray) {

            for (String rowItem: rowArray) {

                float amount = 0.00f;
                Float fetchedAmount = sourceTable.get(rowItem, colItem);

                // The null check matters because get returns null for absent cells and unboxing it
                // would throw. Diagonal cells are skipped so no node links to itself.
                if(fetchedAmount != null && fetchedAmount > 0f && !rowItem.equals(colItem)) {
                    amount = fetchedAmount;
                    payNodeLinks.get(colItem).setNextNode(payNodeLinks.get(rowItem), amount);
                }
            }
        }

        return payNodeLinks;
    }

    /**
     * Walks depth-first and appends to paths every route from sourceNode, as ids joined by '>'. A
     * route ends at a node with no outgoing edges, or where it steps onto a node already in it; in
     * that case the repeated id is included, as in A>B>C>A or A>B>C>B. An empty pathString starts
     * the route without a leading separator.
     */
    void findPaths(PayNode sourceNode, ArrayList<String> paths, String pathString) {

        HashMap<PayNode, Float> nextNodes = sourceNode.getNextNodes();

        // A node with no outgoing edges ends the route; for the start node itself this records the
        // single id.
        if (nextNodes.size() == 0) {
            paths.add(pathString);
        } else {
            // Next nodes are visited in sorted order, so the same table always yields the same
            // routes in the same order.
            PayNode[] nextNodeIdList = getNodeArray(nextNodes.keySet());

            for(PayNode nextNode: nextNodeIdList) {
                // Splitting the route string on '>' recovers the ids already on it, so a repeat
                // can be detected.
                List<String> pathStrNodeIds = Arrays.asList(pathString.split(">"));
                String nextPath = pathString + ((pathString.length() != 0) ? ">" : "") + nextNode.getNodeId();
                int indexPrev = pathStrNodeIds.indexOf(nextNode.getNodeId());

                // On reaching a node already in the route, the closed route is recorded and the
                // remaining siblings at this level are not explored.
                if(indexPrev > -1) {
                    paths.add(nextPath);
                    break;
                } else {
                    findPaths(nextNode, paths, nextPath);
                    // Dropping the last id from nextPath gives back pathString as it was before
                    // this step, so the next sibling extends the same prefix. With a single id,
                    // the prefix becomes empty.
                    pathString = (nextPath.lastIndexOf(">") == -1) ? nextPath.substring(0, 0) : nextPath.substring(0, nextPath.lastIndexOf(">"));
                }
            }
        }
    }

    /**
     * Shortens a chain of debts. For a route of three or more ids it finds the smallest debt along
     * the edges, adds that much as a direct debt from the first id to the last, and subtracts it
     * from each edge, so every member's net position is unchanged. Example: A>B>C, where A owes B
     * 10 in cell (B,A) and B owes C 6 in cell (C,B). The smallest debt is 6, cell (C,A) rises by
     * 6, (B,A) falls to 4 and (C,B) to 0. The table is changed in place and returned.
     */
    public Table<String, String, Float> simplifyPath(String pathString, Table<String, String, Float> sourceTable) {

        Table<String, String, Float> updTable = HashBasedTable.create();
        ArrayList<String> pathList = new ArrayList<>(Arrays.asList(pathString.split(">")));

        // Routes of one or two ids have no middle member to bypass and leave the table as it is.
        if(pathList.size() > 2) {

            int pathCountShort = pathList.size()-1;
            // Cell (next, previous) holds what previous owes next, matching the edge direction
            // from linkNodes. Every cell read here and below must exist, as it does in a
            // consolidated table, or unboxing the null throws.
            float smallestDebt = sourceTable.get(pathList.get(1), pathList.get(0));

            for(int i = 1; i < pathCountShort; i++) {
                float fetchedDebt = sourceTable.get(pathList.get(i+1), pathList.get(i));
                smallestDebt = (fetchedDebt < smallestDebt) ? fetchedDebt : smallestDebt;
            }

            String endPayer = pathList.get(pathList.size()-1);
            String firstPayer = pathList.get(0);

            // A closed route such as A>B>C>A gets no new direct debt; subtracting the smallest
            // edge from every edge then cancels that much of the cycle.
            if(!endPayer.equals(firstPayer)) {
                float newAmount = sourceTable.get(endPayer, firstPayer) + smallestDebt;
                sourceTable.put(endPayer, firstPayer, newAmount);
            }

            String previousPayer = pathList.get(0);
            String nextPayer = pathList.get(1);
            // Walks consecutive pairs along the route and lowers each edge by the smallest debt;
            // nextPayer becomes null only after the last pair has been handled.
            for (int index = 1; index < pathList.size(); index++) {
                float newAmount = sourceTable.get(nextPayer, previousPayer) - smallestDebt;
                sourceTable.put(nextPayer, previousPayer, newAmount);

                previousPayer = nextPayer;
                nextPayer = (index == pathList.size()-1) ? null : pathList.get(index+1);
            }
        }
        return sourceTable;
    }

    /**
     * Rebalances two debtors who both owe the same two creditors so that one of the four debts
     * becomes 0. Each debtor's total owed and each creditor's total due stay the same. The first
     * branch is taken whose amount is no larger than both amounts it trades against. Example:
     * payer_1 owes 3 and 5 and payer_2 owes 4 and 7; the first branch gives payer_1 0 and 8 and
     * payer_2 7 and 4. If no branch matches, the values are written back unchanged.
     */
    private void simplifyNodes(PayNode payer_1, PayNode payer_2, PayNode payee_1, PayNode payee_2) {

        // Both debtors must already have edges to both creditors, as the caller ensures; a missing
        // edge gives null and unboxing throws.
        float payer_1_payee_1 = payer_1.getNextNodes().get(payee_1);
        float payer_1_payee_2 = payer_1.getNextNodes().get(payee_2);
        float payer_2_payee_1 = payer_2.getNextNodes().get(payee_1);
        float payer_2_payee_2 = payer_2.getNextNodes().get(payee_2);

        if(payer_1_payee_1 <= payer_2_payee_1 && payer_1_payee_1 <= payer_2_payee_2) {

            payer_2_payee_1 = payer_2_payee_1 + payer_1_payee_1;
            payer_2_payee_2 = payer_2_payee_2 - payer_1_payee_1;
            payer_1_payee_2 = payer_1_payee_2 + payer_1_payee_1;
            payer_1_payee_1 = 0f;

        } else if(payer_1_payee_2 <= payer_2_payee_1 && payer_1_payee_2 <= payer_2_payee_2) {

            payer_1_payee_1 = payer_1_payee_1 + payer_1_payee_2;
            payer_2_payee_1 = payer_2_payee_1 - payer_1_payee_2;
            payer_2_payee_2 = payer_2_payee_2 + payer_1_payee_2;
            payer_1_payee_2 = 0f;

        } else if(payer_2_payee_1 <= payer_1_payee_1 && payer_2_payee_1 <= payer_1_payee_2) {

            payer_1_payee_1 = payer_1_payee_1 + payer_2_payee_1;
            payer_1_payee_2 = payer_1_payee_2 - payer_2_payee_1;
            payer_2_payee_2 = payer_2_payee_2 + payer_2_payee_1;
            payer_2_payee_1 = 0f;
        } else if(payer_2_payee_2 <= payer_1_payee_1 && payer_2_payee_2 <= payer_1_payee_2) {

            payer_1_payee_1 = payer_1_payee_1 - payer_2_payee_2;
            payer_1_payee_2 = payer_1_payee_2 + payer_2_payee_2;
            payer_2_payee_1 = payer_2_payee_1 + payer_2_payee_2;
            payer_2_payee_2 = 0f;
        }

        // The results go back into the nodes' next-node maps, which updateExpenseTable reads later
        // to update the table.
        payer_1.getNextNodes().put(payee_1, payer_1_payee_1);
        payer_1.getNextNodes().put(payee_2, payer_1_payee_2);
        payer_2.getNextNodes().put(payee_1, payer_2_payee_1);
        payer_2.getNextNodes().put(payee_2, payer_2_payee_2);

    }

    /**
     * Writes each edge amount from the graph back to the cell (creditor, debtor), the reverse of
     * linkNodes; cells with no matching edge are left as they are. Every row key must have a node
     * in nodeMap.
     */
    private void updateExpenseTable(Table<String, String, Float> sourceTable, HashMap<String, PayNode> nodeMap) {

        Set<String> allRows = sourceTable.rowKeySet();
        Set<String> allCols = sourceTable.columnKeySet();
        String[] allRowArr = getKeysArray(allRows);
        String[] allColArr = getKeysArray(allCols);


        for (String row: allRowArr) {
            for (String col: allColArr) {
                // Each row's next-node map is scanned once per column to find the node carrying
                // that column's id.
                HashMap<PayNode, Float> tempNodes = nodeMap.get(row).getNextNodes();
                PayNode[] allNodes = getNodeArray(tempNodes.keySet());

                for (PayNode colNode: allNodes) {
                    if(colNode.getNodeId().equals(col)) {
                        sourceTable.put(col, row, tempNodes.get(colNode));
                    }
                }
            }
        }

    }

    private ArrayList<Payer> extractPayers(Table<String, String, Float> sourceTable) {

        ArrayList<Payer> payerList = new ArrayList<>();

        Set<String> rowSet = sourceTable.rowKeySet();
        Set<String> colSet = sourceTable.columnKeySet();

        String[] rowArr = getKeysArray(rowSet);
        String[] colArr = getKeysArray(colSet);

        for (String col: colArr) {
            float payer_amount = 0f;
            for (String row: rowArr) {
                if (sourceTable.get(row, col) != null)
                    payer_amount += sourceTable.get(row, col);
            }

            Payer payer = new Payer();
            payer.setPayerName(col);
            payer.setAmount(payer_amount);
            payerList.add(payer);
        }
        
        return payerList;
    }
    
    private ArrayList<Member> extractPayees(Table<String, String, Float> sourceTable) {

        ArrayList<Member> payeeList = new ArrayList<>();

        Set<String> rowSet = sourceTable.rowKeySet();
        Set<String> colSet = sourceTable.columnKeySet();

        String[] rowArr = getKeysArray(rowSet);
        String[] colArr = getKeysArray(colSet);

        for (String row: rowArr) {
            float payee_amount = 0f;
            for (String col: colArr) {
                if (sourceTable.get(row, col) != null)
                    payee_amount += sourceTable.get(row, col);
            }

            Member payee = new Member();
            payee.setName(row);
            payee.setAmount(payee_amount);
            payeeList.add(payee);
        }

        return payeeList;
    }

    private ArrayList<Payer> sortPayer(Table<String, String, Float> sourceTable) {

        ArrayList<Payer> payerList = new ArrayList<>();

        Set<String> rowSet = sourceTable.rowKeySet();
        Set<String> colSet = sourceTable.columnKeySet();

        //Extract Payers with entire list of payees
        for (String col: colSet) {
            float payer_amount = 0f;
            for (String row: rowSet) {
                if (sourceTable.get(row, col) != null)
                    payer_amount += sourceTable.get(row, col);
            }
            Payer payer = new Payer();
            payer.setPayerName(col);
            payer.setAmount(payer_amount);
            payerList.add(payer);
        }
        
        //Sort the list of extracted payers
        Collections.sort(payerList, Collections.reverseOrder(Payer.AmountComparator));

        return payerList;
    }

    private ArrayList<Member> sortPayee(Table<String, String, Float> sourceTable) {

        ArrayList<Member> payeeList = new ArrayList<>();

        Set<String> rowSet = sourceTable.rowKeySet();
        Set<String> colSet = sourceTable.columnKeySet();

        for (String row: rowSet) {
            float payee_amount = 0f;
            for (String col: colSet) {
                if (sourceTable.get(row, col) != null)
                    payee_amount += sourceTable.get(row, col);
            }

            Member payee = new Member();
            payee.setName(row);
            payee.setAmount(payee_amount);
            payeeList.add(payee);
        }

        //Sort the list of extracted payees
        Collections.sort(payeeList, Collections.reverseOrder(Member.AmountComparator));

        return payeeList;
    }


    private boolean isExpenseSettled(ArrayList<Payer> payerList, ArrayList<Member> payeeList) {

        boolean isSettled = true;

        for(Payer payer: payerList){
            if(payer.getAmount() > 0) {
                isSettled = false;
            }
        }

        for(Member payee: payeeList){
            if(payee.getAmount() > 0) {
                isSettled = false;
            }
        }

        return isSettled;
    }


    private ArrayList<String> findPayersToSimplify(Table<String, String, Float> sourceTable, String payer1, Float payer1_amt, String payee1, String payee) {
        ArrayList<String> payersToSimplify = new ArrayList<>();
        String[] colArr = getKeysArray(sourceTable.columnKeySet());

        if(!payer1.equals(payee)) {
            for(String secPayee: colArr) {
                Float payee_secPayee = sourceTable.get(payee, secPayee);
                for (String otherPayee: colArr) {
                    Float payer_payee = (sourceTable.get(payer1, secPayee) == null) ? 0f : sourceTable.get(payer1, secPayee);
                    Float payer1_payee = (sourceTable.get(payer1, otherPayee) == null) ? 0f : sourceTable.get(payer1, otherPayee);
                    Float payee_otherPayee = sourceTable.get(payee, otherPayee);
                    if(!secPayee.equals(otherPayee) && payee_otherPayee != null && payee_otherPayee != 0) {

                        Float totalDebtOnPayee = payee_secPayee + payee_otherPayee;

                        if(sourceTable.get(payee, secPayee) > 0 && sourceTable.get(payee, otherPayee) > 0 && totalDebtOnPayee <= payer1_amt) {
                            payersToSimplify.add(secPayee);
                            payersToSimplify.add(otherPayee);
                            return payersToSimplify;
                        }
                    }
                }
            }
        }

        return payersToSimplify;

    }

    private void reRouteExpenseTransactions(Table<String, String, Float> sourceTable, String payer1, String payee, float payer1_amt, String payer2, String payer3, String payee1) {

        Float payee_payer2 = sourceTable.get(payee1, payer2);
        Float payee_payer3 = sourceTable.get(payee1, payer3);

        sourceTable.put(payee1, payer2, 0f);
        sourceTable.put(payee1, payer3, 0f);

        sourceTable.put(payee1, payer1, payee_payer2+payee_payer3);
        sourceTable.put(payee, payer1, payer1_amt-(payee_payer2+payee_payer3));

        Float payer2_payee = sourceTable.get(payee, payer2) == null ? 0f : sourceTable.get(payee, payer2);
        Float payer3_payee = sourceTable.get(payee, payer3) == null ? 0f : sourceTable.get(payee, payer3);

        sourceTable.put(payee, payer2, payee_payer2+payer2_payee);
        sourceTable.put(payee, payer3, payee_payer3+payer3_payee);

    }

    private void simplifyExpenseConnections_old2(Table<String, String, Float> sourceTable) {

        Set<String> rowSet = sourceTable.rowKeySet();
        Set<String> colSet = sourceTable.columnKeySet();
        boolean hasRun;

        do{
            hasRun = false;
            for (String payee: colSet) {
                for(String payer: rowSet) {
                    Float payer_payee = sourceTable.get(payer, payee);
                    if(payer_payee != null && payer_payee > 0) {
                        for(String payer1: rowSet){
                            
                            ArrayList<String> payersToSimplify = findPayersToSimplify(sourceTable, payer, payer_payee, payee, payer1);
                            if(payersToSimplify.size() == 2) {
                                hasRun = true;
                                reRouteExpenseTransactions(sourceTable, payee, payer, payer_payee, payersToSimplify.get(0), payersToSimplify.get(1), payer1);
                                break;
                            }
                        }
                    }
                }
            }

        }while (hasRun);


    }

    private void simplifyExpenseConnections_old(Table<String, String, Float> sourceTable) {

        Table<String, String, Float> updTable = HashBasedTable.create();


        ArrayList<Payer> payerList = extractPayers(sourceTable);
        ArrayList<Member> payeeList = extractPayees(sourceTable);


        while (!isExpenseSettled(payerList, payeeList)) {

            Collections.sort(payerList, Collections.reverseOrder(Payer.AmountComparator));
            Collections.sort(payeeList, Collections.reverseOrder(Member.AmountComparator));

            Payer topPayer = payerList.get(0);
            float payerAmount = topPayer.getAmount();
            
            Member topPayee = payeeList.get(0);
            float payeeAmount = topPayee.getAmount();

            if(payerAmount >= payeeAmount) {
                updTable.put(topPayee.getName(), topPayer.getPayerName(), payeeAmount);
                topPayee.setAmount(0.00f);
                topPayer.setAmount(payerAmount-payeeAmount);

            } else if (payerAmount < payeeAmount) {
                updTable.put(topPayee.getName(), topPayer.getPayerName(), payerAmount);
                topPayee.setAmount(payeeAmount-payerAmount);
                topPayer.setAmount(0.00f);

            }

        }

        sourceTable.clear();
        sourceTable.putAll(updTable);
    }

    /**
     * Sums the member's row, which is what all others owe them, counting missing cells as 0.
     */
    private float getTotalPayeeAmount(String payee, Table<String, String, Float> expenseTable) {

        float payeeAmount = 0f;

        String[] payers = getKeysArray(expenseTable.columnKeySet());

        for(String payer: payers) {
            Float payerAmount = expenseTable.get(payee, payer);
            payeeAmount = payeeAmount + ((payerAmount == null) ? 0f : payerAmount);
        }

        return payeeAmount;
    }

    /**
     * Sums the member's column, which is what that member owes everyone, counting missing cells as
     * 0.
     */
    private float getTotalPayerAmount(String payer, Table<String, String, Float> expenseTable) {

        float payerAmount = 0f;
        String[] payee = getKeysArray(expenseTable.rowKeySet());

        for(String item: payee) {
            Float payeeAmount = expenseTable.get(item, payer);
            payerAmount = payerAmount + ((payeeAmount == null) ? 0f : payeeAmount);
        }

        return payerAmount;
    }

    /**
     * Returns the positive cells of the member's row, keyed by column id with their amounts.
     */
    private HashMap<String, Float> getPayerConnections(String payerId, Table<String, String, Float> expenseTable) {

        String[] payees = getKeysArray(expenseTable.columnKeySet());
        HashMap<String, Float> connections = new HashMap<>();

        for(String payee: payees) {
            Float amount = expenseTable.get(payerId, payee);
            if(amount != null && amount > 0) {
                connections.put(payee, amount);
            }
        }
        return connections;
    }

    /**
     * Returns the rows holding a positive cell in the member's column, with every value stored as
     * 0. The map therefore acts as a set of ids whose amounts start at zero.
     */
    private HashMap<String, Float> getPayeeConnections(String payeeId, Table<String, String, Float> expenseTable) {

        String[] payers = getKeysArray(expenseTable.rowKeySet());
        HashMap<String, Float> connections = new HashMap<>();

        for(String payer: payers) {
            Float amount = expenseTable.get(payer, payeeId);
            if(amount != null && amount > 0) {
                connections.put(payer, 0f);
            }
        }
        return connections;
    }

    /**
     * Draws up to targetPayeeAmount out of the donor's column, row by row in sorted order of
     * targetPayeeConnections keys, and records in that map how much was taken from each row other
     * than the target. Example: with 10 to draw and cells of 6 and 8, the first row drops to 0 and
     * records 6, and the second drops to 4 and records 4. Afterwards the target's cells in the
     * columns keyed by donarPayerConnections are set to 0, and its cell in the donor column is set
     * to the full amount.
     */
    private void extractAmountsFromDonarPayer(Table<String, String, Float> expenseTable, String donarPayerId, String targetPayeeId, HashMap<String, Float> targetPayeeConnections, HashMap<String, Float> donarPayerConnections, float targetPayeeAmount) {

        String[] modifiedTargetPayeesArr = getKeysArray(targetPayeeConnections.keySet());
        float simplifyPayerAmount = targetPayeeAmount;
        // Amounts that are only reduced, not cleared, are rounded to two places before being
        // stored.
        DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));

        for(String modifiedTargetPayeeId: modifiedTargetPayeesArr) {
            if(simplifyPayerAmount > 0) {
                float donarPayerPayeeAmount = (expenseTable.get(modifiedTargetPayeeId, donarPayerId) != null) ? expenseTable.get(modifiedTargetPayeeId, donarPayerId) : 0.00f;

                if (donarPayerPayeeAmount <= simplifyPayerAmount) {
                    simplifyPayerAmount = simplifyPayerAmount - donarPayerPayeeAmount;
                    expenseTable.put(modifiedTargetPayeeId, donarPayerId, 0.00f);

                    if(!modifiedTargetPayeeId.equals(targetPayeeId)) {
                        targetPayeeConnections.put(modifiedTargetPayeeId, donarPayerPayeeAmount);
                    }
                } else if (donarPayerPayeeAmount > simplifyPayerAmount) {
                    donarPayerPayeeAmount = donarPayerPayeeAmount - simplifyPayerAmount;
                    expenseTable.put(modifiedTargetPayeeId, donarPayerId, Float.parseFloat(df.format(donarPayerPayeeAmount)));

                    if(!modifiedTargetPayeeId.equals(targetPayeeId)) {
                        targetPayeeConnections.put(modifiedTargetPayeeId, simplifyPayerAmount);
                    }
                    simplifyPayerAmount = 0;
                }
            }
        }

        // The reset runs after the loop, so the cells read during the draw still hold their
        // earlier values.
        resetTargetPayee(expenseTable, targetPayeeId, donarPayerConnections);
        expenseTable.put(targetPayeeId, donarPayerId, targetPayeeAmount);
    }

    /**
     * Sets to 0 the target's cell in each column whose id is a key of the given map.
     */
    private void resetTargetPayee(Table<String, String, Float> expenseTable, String targetPayeeId, HashMap<String, Float> donarPayerConnections) {
        Set<String> donarPayers = donarPayerConnections.keySet();
        for(String donarPayer: donarPayers) {
            expenseTable.put(targetPayeeId, donarPayer, 0.00f);
        }

    }

    /**
     * Pairs remaining amounts greedily: each target key, in sorted order, takes from the donors in
     * sorted order. It adds to cell (donor, target) the smaller of its remaining amount and the
     * donor's, and lowers the map entries. Example: a target of 5 with donors of 3 and 4 adds 3
     * and 2, leaving the second donor at 2. Added sums are rounded to two places, and a donor
     * already drained adds 0.
     */
    private void connectDonarAndTarget(Table<String, String, Float> expenseTable, HashMap<String, Float> targetPayeeConnections, HashMap<String, Float> donarPayerConnections) {

        Set<String> targetPayeeSet = targetPayeeConnections.keySet();
        Set<String> donarPayerSet = donarPayerConnections.keySet();

        String[] targetPayeeArr = getKeysArray(targetPayeeSet);
        String[] donarPayerArr = getKeysArray(donarPayerSet);
        DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));

        for(String targetPayeeId: targetPayeeArr) {

            Float targetPayeeAmount = targetPayeeConnections.get(targetPayeeId);

            for (String donarPayerId: donarPayerArr) {
                // Once the target's amount reaches 0, the remaining donors are skipped.
                if (targetPayeeAmount > 0) {
                    Float donarPayerAmount = donarPayerConnections.get(donarPayerId);

                    if(targetPayeeAmount >= donarPayerAmount) {
                        Float existingAmount = (expenseTable.get(donarPayerId, targetPayeeId) == null) ? 0.00f : expenseTable.get(donarPayerId, targetPayeeId);
                        expenseTable.put(donarPayerId, targetPayeeId, Float.parseFloat(df.format(existingAmount + donarPayerAmount)));
                        targetPayeeAmount = targetPayeeAmount - donarPayerAmount;
                        donarPayerConnections.put(donarPayerId, 0.00f);
                        targetPayeeConnections.put(targetPayeeId, Float.parseFloat(df.format (targetPayeeAmount - donarPayerAmount)));
                    } else if (targetPayeeAmount < donarPayerAmount) {
                        Float existingAmount = (expenseTable.get(donarPayerId, targetPayeeId) == null) ? 0.00f : expenseTable.get(donarPayerId, targetPayeeId);
                        expenseTable.put(donarPayerId, targetPayeeId, Float.parseFloat(df.format(existingAmount + targetPayeeAmount)));
                        targetPayeeConnections.put(targetPayeeId, 0.00f);
                        donarPayerConnections.put(donarPayerId, Float.parseFloat(df.format (donarPayerAmount - targetPayeeAmount)));
                        targetPayeeAmount = 0f;
                    }
                }
            }
        }
    }


    /**
     * Counts the positive cells in the member's row, that is, how many others owe them.
     */
    private int getPayeeInlinks(Table<String, String, Float> expenseTable, String targetPayeeId) {

        int payeeCount = 0;
        String[] payers = getKeysArray(expenseTable.columnKeySet());

        for(String payer: payers) {
            Float amount = expenseTable.get(targetPayeeId, payer);
            if(amount != null && amount > 0) {
                payeeCount++;
            }
        }

        return payeeCount;
    }

    /**
     * Returns true at the first positive cell whose row is a key of the third argument and whose
     * column is a key of the second, and false when there is none.
     */
    private boolean isTargetPayersConnectedToDonarPayee(Table<String, String, Float> expenseTable, HashMap<String, Float> donarPayerConnections, HashMap<String, Float> targetPayeeConnections) {

        boolean isConnected = false;
        Set<String> donarPayers = donarPayerConnections.keySet();
        Set<String> targetPayees = targetPayeeConnections.keySet();

        for(String targetPayeeId: targetPayees) {
            for(String donarPayerId: donarPayers) {
                Float amount = expenseTable.get(targetPayeeId, donarPayerId);
                if(amount != null && amount > 0) {
                    return true;
                }
            }
        }

        return isConnected;
    }

    /**
     * For each row with a positive total and more than one debtor, tries every column as a donor.
     * A donor qualifies when its column total covers the row total and
     * isTargetPayersConnectedToDonarPayee finds a positive cell between the two connection maps.
     * Amounts are then moved with extractAmountsFromDonarPayer and connectDonarAndTarget. The
     * connection maps are rebuilt for every donor, so each attempt sees earlier changes, while
     * targetPayeeAmount is read once per row.
     */
    private void simplifyExpenseConnections(Table<String, String, Float> sourceTable) {

        Set<String> allRows = sourceTable.rowKeySet();
        Set<String> allCols = sourceTable.columnKeySet();

        String[] allRowArr = getKeysArray(allRows);
        String[] allColsArr = getKeysArray(allCols);

        // Rows and columns are snapshotted first, so cells added during the pass do not add
        // targets or donors to it.
        for(String targetPayeeId: allRowArr) {

            float targetPayeeAmount = getTotalPayeeAmount(targetPayeeId, sourceTable);
            int targetPayeeInlinks = getPayeeInlinks(sourceTable, targetPayeeId);

            if(targetPayeeAmount > 0 && targetPayeeInlinks > 1) {
                for(String donarPayerId: allColsArr) {
                    float donarPayerAmount = getTotalPayerAmount(donarPayerId, sourceTable);
                    HashMap<String, Float> targetPayeeConnections = getPayerConnections(targetPayeeId, sourceTable);
                    HashMap<String, Float> donarPayerConnections = getPayeeConnections(donarPayerId, sourceTable);

                    if(donarPayerAmount >= targetPayeeAmount && isTargetPayersConnectedToDonarPayee(sourceTable, targetPayeeConnections, donarPayerConnections)) {
                        extractAmountsFromDonarPayer(sourceTable, donarPayerId, targetPayeeId, donarPayerConnections, targetPayeeConnections, targetPayeeAmount);
                        connectDonarAndTarget(sourceTable, targetPayeeConnections, donarPayerConnections);
                    }

                }
            }

        }


    }

    /**
     * Runs one round of pair rebalancing. It builds the graph and, for every ordered pair of
     * distinct members who share at least two creditors, calls simplifyNodes on the first two
     * shared creditors in sorted order. It then writes all edges back to the table. Each unordered
     * pair is visited twice with the roles swapped, and edges zeroed in this round stay in the
     * graph until the next rebuild.
     */
    private void secondarySimplifyExpense(Table<String, String, Float> sourceTable) {

        HashMap<String, PayNode> nodeMap = createNodes(sourceTable);
        nodeMap = linkNodes(sourceTable, nodeMap);
        Set<String> allNodes = nodeMap.keySet();

        String[] allNodesArr = getKeysArray(allNodes);

        //Find pairs of nodes that share at least two next nodes
        for(String startPay: allNodesArr) {
            PayNode startNode = nodeMap.get(startPay);
            HashMap<PayNode, Float> startPayNodes = startNode.getNextNodes();

            for(String endPay: allNodesArr) {
                PayNode endNode = nodeMap.get(endPay);
                ArrayList<PayNode> duplicateNodes = new ArrayList<>();
                PayNode[] endNodes = getNodeArray(endNode.getNextNodes().keySet());

                if(!startPay.equals(endPay)) {

                    for(PayNode nextNode: endNodes) {
                        // containsKey can match across the two maps because both hold node objects
                        // from the same linkNodes graph.
                        if(startPayNodes.containsKey(nextNode)) {
                            duplicateNodes.add(nextNode);
                        }
                    }

                    if (duplicateNodes.size() > 1) {
                        PayNode payee1 = duplicateNodes.get(0);
                        PayNode payee2 = duplicateNodes.get(1);

                        // Logs the four ids as start-end-payee1-payee2 to trace each rebalance.
                        Log.w("SimplifyNode", startNode.getNodeId()+"-"+endNode.getNodeId()+"-"+payee1.getNodeId()+"-"+payee2.getNodeId());
                        simplifyNodes(startNode, endNode, payee1, payee2);
                    }
                }
            }
        }

        updateExpenseTable(sourceTable, nodeMap);
    }


    /**
     * Rebuilds the graph and returns true when any two distinct members both owe at least two of
     * the same creditors, which is the case secondarySimplifyExpense acts on. Zeroed cells give no
     * edges and so no longer count.
     */
    private boolean checkForConnectedLinks(Table<String, String, Float> sourceTable) {

        HashMap<String, PayNode> nodeMap = createNodes(sourceTable);
        nodeMap = linkNodes(sourceTable, nodeMap);
        Set<String> allNodes = nodeMap.keySet();

        for(String startPay: allNodes) {
            PayNode startNode = nodeMap.get(startPay);
            HashMap<PayNode, Float> startPayNodes = startNode.getNextNodes();

            for(String endPay: allNodes) {
                PayNode endNode = nodeMap.get(endPay);
                int duplicateNodes = 0;
                Set<PayNode> endNodes = endNode.getNextNodes().keySet();

                if(!startPay.equals(endPay)) {

                    for(PayNode nextNode: endNodes) {
                        if(startPayNodes.containsKey(nextNode)) {
                            duplicateNodes++;
                        }
                    }

                    if (duplicateNodes > 1) {
                        return true;
                    }
                }
            }
        }

        return false;
    }


    /**
     * Rebuilds the graph from the given table and reports whether any route findPaths lists from
     * startPayer has more than three ids, that is, more than two edges. Example: A>B>C>D counts
     * and A>B>A does not.
     */
    private boolean isPathLonger(Table<String, String, Float> sourceTable, String startPayer, HashMap<String, PayNode> nodeMap) {
        boolean isLonger = false;
        HashMap<String, PayNode> nodePathLinks = linkNodes(sourceTable, nodeMap);
        PayNode startNode = nodePathLinks.get(startPayer);
        String startNodePathString = startNode.getNodeId();
        ArrayList<String> pathsArr = new ArrayList<>();

        findPaths(startNode, pathsArr, startNodePathString);
        for (String path: pathsArr) {
            if(path.split(">").length > 3) {
                isLonger = true;
            }
        }


        return isLonger;
    }

    /**
     * Simplifies the consolidated table in place in two stages. First, for each member in sorted
     * order, every route from them is collapsed with simplifyPath; a route that returns to its
     * start is then found and collapsed again until no route from that member spans more than two
     * edges. Second, pair rebalancing and connection moves alternate while any two members still
     * share two creditors.
     */
    public void simplifyExpense(Table<String, String, Float> sourceTable) {

        // Node ids come from the table's columns. nodeMap itself is never linked, because
        // linkNodes copies it, so it can be reused for every rebuild.
        HashMap<String, PayNode> nodeMap = createNodes(sourceTable);
        String[] nodeIds = getKeysArray(nodeMap.keySet());

        for(String nodeId: nodeIds) {

            ArrayList<String> pathArr = new ArrayList<>();
            // The graph is rebuilt for each start member, so its routes reflect the debts already
            // collapsed for earlier members.
            HashMap<String, PayNode> nodePathLinks = linkNodes(sourceTable, nodeMap);
            PayNode startNode = nodePathLinks.get(nodeId);
            String startNodePathString = startNode.getNodeId();

            findPaths(startNode, pathArr, startNodePathString);

            // The routes in pathArr were found before this loop changes the table, so later routes
            // may cross edges already lowered. simplifyPath reads the current cells, so its
            // smallest debt can then be 0.
            for (String path: pathArr) {
                // simplifyPath returns the table it was given, so simplePath and sourceTable are
                // the same object.
                Table<String, String, Float> simplePath = simplifyPath(path, sourceTable);

                String[] pathNodes = path.split(">");
                if(pathNodes[0].equals(pathNodes[pathNodes.length - 1])) {

                    ArrayList<String> newPathArr = new ArrayList<>();
                    do {
                        findPaths(linkNodes(sourceTable, nodeMap).get(nodeId), newPathArr, startNodePathString);
                        for (String newPath: newPathArr) {
                            simplePath = simplifyPath(newPath, sourceTable);
                        }
                    } while (isPathLonger(simplePath, nodeId, nodeMap));
                }


                Log.w("Path", path);
            }

        }

        // Each round first rebalances debtor pairs and then moves amounts between members; the
        // check rebuilds the graph from the updated table.
        while (checkForConnectedLinks(sourceTable)) {
            secondarySimplifyExpense(sourceTable);
            simplifyExpenseConnections(sourceTable);
        }


    }


    /**
     * Consolidates and simplifies one balance sheet with a fresh ReportService, then adds a
     * Balance for every non-zero cell. The row member becomes payerName and the column member
     * becomes memberName, tagged with the currency, symbol and both members' colours. Every member
     * id in the table must be in membersMap, since its colour is read without a null check.
     */
    private void putBalances(Table<String, String, Float> expenseTable, String currency, String symbol, ArrayList<Balance> balanceList, HashMap<String, Member> membersMap) {

        ReportService expService = new ReportService();
        Table<String, String, Float> consTable = expService.consolidateExpenses(expenseTable);
        expService.simplifyExpense(consTable);

        Set<String> rowSet = consTable.rowKeySet();
        Set<String> colSet = consTable.columnKeySet();

        String[] rowArr = getKeysArray(rowSet);
        String[] colArr = getKeysArray(colSet);

        DecimalFormat df = new DecimalFormat("0.0000", DecimalFormatSymbols.getInstance(Locale.US));

        for (String row: rowArr) {
            for (String col: colArr) {

                float currAmt = (consTable.get(row,col) != null)
                        ? consTable.get(row,col)
                        : 0.00f;

                // Rounding to four places removes float residue left by the subtractions, so
                // 1.0E-6 becomes 0 and is skipped. US symbols give the '.' that parseFloat reads.
                currAmt =  Float.parseFloat(df.format(currAmt));

                Balance sumBalance = new Balance();
                // Comparing with 0 also skips a result of -0.0, because -0.0f equals 0 under ==.
                if (currAmt != 0) {

                    sumBalance.setPayerName(row);
                    sumBalance.setMemberName(col);
                    sumBalance.setAmount(currAmt);
                    sumBalance.setCurrency(currency);
                    sumBalance.setSymbol(symbol);
                    sumBalance.setPayerColor(membersMap.get(row).getColor());
                    sumBalance.setMemberColor(membersMap.get(col).getColor());

                    balanceList.add(sumBalance);
                }
            }
        }

    }

    /**
     * Builds balances list by list. The DAO returns lists of expense headers, and each list's
     * currency and symbol come from its first entry. The list's expenses are split and summed into
     * one sheet, and putBalances appends that sheet's balances to the shared result. Every inner
     * list must be non-empty because its first element is read.
     */
    public ArrayList<Balance> getBalances(Context context, long groupId) {
        ArrayList<Balance> balanceList = new ArrayList<>();
        AppDAO dao = new AppDAOImpl(context);
        ArrayList<ArrayList<ExpenseHeader>> multipleExpenses = dao.getExpenseHeaderByCurrency(groupId);
        HashMap<String, Member> membersMap = dao.getMembersMap(groupId);

        balanceList.clear();

        //Determine Consolidated Balance sheet
        for(ArrayList<ExpenseHeader> listOfExpenses: multipleExpenses) {

            // A new sheet for each list means amounts from different lists are never summed
            // together.
            Table<String, String, Float> balSheet = HashBasedTable.create();
            ReportService expService = new ReportService();

            String symbol = dao.getSymbol(listOfExpenses.get(0).getCurrency());
            String currency = listOfExpenses.get(0).getCurrency();

            for(ExpenseHeader expHeader: listOfExpenses) {
                long expId = expHeader.getExp_id();
                HashMap<String, Float> payersMap = dao.getPayersMap(expId);
                HashMap<String, Float> expenseMap = dao.getExpenseMap(expId);

                // The maps from the DAO are used up here, because generateExpenseReport lowers
                // their values while matching.
                Table<String, String, Float> expenseTable = expService.generateExpenseReport(payersMap, expenseMap);
                // mergeExpenseTable returns a new table, so balSheet is replaced with the running
                // sum after each expense.
                balSheet = expService.mergeExpenseTable(expenseTable, balSheet);
            }

            putBalances(balSheet, currency, symbol, balanceList, membersMap);
        }

        return balanceList;
    }

    /**
     * Builds one sheet across all lists of expenses, passing each list's rate to the DAO while
     * reading payers and shares. The whole sheet is then turned into balances labelled with the
     * requested currency and its symbol. exchangeRates must hold an entry for every list's
     * currency, since the rate is unboxed.
     */
    public ArrayList<Balance> getBalanceBySingleCurrency(Context context, long groupId, String currency, HashMap<String, Float> exchangeRates) {

        ArrayList<Balance> balanceList = new ArrayList<>();
        AppDAO dao = new AppDAOImpl(context);
        ArrayList<ArrayList<ExpenseHeader>> multipleExpenses = dao.getExpenseHeaderByCurrency(groupId);
        HashMap<String, Member> membersMap = dao.getMembersMap(groupId);
        Table<String, String, Float> balSheet = HashBasedTable.create();

        String symbol = dao.getSymbol(currency);

        float rate = 0;

        for (ArrayList<ExpenseHeader> listOfExpenses:  multipleExpenses) {

            // The rate is looked up once per list, from its first entry's currency, and used for
            // all of that list's expenses.
            rate = exchangeRates.get(listOfExpenses.get(0).getCurrency());

            for(ExpenseHeader expHeader: listOfExpenses) {

                long expId = expHeader.getExp_id();
                HashMap<String, Float> payersMap = dao.getPayersMap(expId, rate);
                HashMap<String, Float> expenseMap = dao.getExpenseMap(expId, rate);

                Table<String, String, Float> expenseTable = generateExpenseReport(payersMap, expenseMap);
                balSheet = mergeExpenseTable(expenseTable, balSheet);

            }
        }

        putBalances(balSheet, currency, symbol, balanceList, membersMap);

        return balanceList;
    }


    /**
     * Builds one Payer per summary row, with the paid amount rounded to two places. Its summary
     * amount is the sum of balances where the member is memberName minus those where they are
     * payerName, counting only balances in the row's currency. Members absent from the summary get
     * an amount of 0, the same net taken without a currency filter, and the requested currency's
     * symbol. Example: balances with payerName A, memberName B and amount 5, and payerName C,
     * memberName B and amount 2, give B 7 and A -5.
     */
    private ArrayList<Payer> populatePayersBySingleCurrency(Context context, long groupId, String currency, ArrayList<PayerSummary> rawPayerList, ArrayList<Balance> balances, ArrayList<Member> allMembers) {
        ArrayList<Payer> allPayers = new ArrayList<>();
        AppDAO dao = new AppDAOImpl(context);
        DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        HashMap<String, Member> membersMap = dao.getMembersMap(groupId);


        allPayers.clear();

        for (PayerSummary summaryPayer: rawPayerList) {
            Payer newPayer = new Payer();
            float amount = 0f;
            String symbol = dao.getSymbol(summaryPayer.getCurrency());

            newPayer.setPayerName(summaryPayer.getPayerName());
            newPayer.setAmount(Float.parseFloat(df.format(summaryPayer.getAmount())));
            // Every summary name and member name must be in membersMap, since its colour is read
            // without a null check.
            newPayer.setColor(membersMap.get(summaryPayer.getPayerName()).getColor());
            newPayer.setSymbol(symbol);
            for (Balance payerBalance: balances) {
                if(payerBalance.getPayerName().equals(summaryPayer.getPayerName()) && summaryPayer.getCurrency().equals(payerBalance.getCurrency())) {
                    amount -= payerBalance.getAmount();
                }
                if(payerBalance.getMemberName().equals(summaryPayer.getPayerName()) && summaryPayer.getCurrency().equals(payerBalance.getCurrency())) {
                    amount += payerBalance.getAmount();
                }
            }
            newPayer.setSummaryAmount(Float.parseFloat(df.format(amount)));

            allPayers.add(newPayer);
        }


        // Members already named by a summary row are skipped, so the second loop adds only the
        // rest.
        boolean isFound = false;
        for (Member allMember: allMembers) {
            isFound = false;

            for (PayerSummary payer: rawPayerList) {
                if(allMember.getName().equals(payer.getPayerName())) {
                    isFound = true;
                }
            }

            if(!isFound) {
                Payer newPayer = new Payer();
                float amount = 0f;
                String symbol = dao.getSymbol(currency);


                newPayer.setPayerName(allMember.getName());
                newPayer.setAmount(0f);
                for (Balance payerBalance: balances) {
                    if(payerBalance.getPayerName().equals(allMember.getName())) {
                        amount -= payerBalance.getAmount();
                    }
                    if(payerBalance.getMemberName().equals(allMember.getName())) {
                        amount += payerBalance.getAmount();
                    }
                }
                newPayer.setSummaryAmount(Float.parseFloat(df.format(amount)));
                newPayer.setSymbol(symbol);
                newPayer.setColor(membersMap.get(allMember.getName()).getColor());

                allPayers.add(newPayer);
            }
        }

        return allPayers;
    }

    /**
     * Joins the payer summary from the DAO with the balances computed for the same currency and
     * rates, then builds the Payer list from both.
     */
    ArrayList<Payer> getPayersBySingleCurrency(Context context, long groupId, String currency, HashMap<String, Float> exchangeRates) {
        AppDAO dao = new AppDAOImpl(context);
        ArrayList<PayerSummary> rawPayerList = dao.getPayersSummary(groupId, currency, exchangeRates);
        ArrayList<Member> allMembers = dao.getMembers(groupId);
        ArrayList<Balance> balances = getBalanceBySingleCurrency(context, groupId, currency, exchangeRates);
        return populatePayersBySingleCurrency(context, groupId, currency, rawPayerList, balances, allMembers);
    }


    /**
     * Asks the DAO for rates for the group's distinct currencies relative to the given currency;
     * getBalanceBySingleCurrency expects an entry for each of them.
     */
    public HashMap<String, Float> getExchangeRate(Context context, long groupId, String currency) {
        AppDAO dao = new AppDAOImpl(context);
        Set<String> currencySet = dao.getDistinctCurrencies(groupId);
        return dao.getExchangeRates(currency, currencySet);
    }

    /**
     * Sums the paid amounts, already rounded to two places, not the summary amounts; an empty list
     * gives 0.
     */
    public Float getTotalAmount(ArrayList<Payer> payerList){
        Float totalAmount = 0f;
        for (Payer payer: payerList) {
            totalAmount += payer.getAmount();
        }

        return totalAmount;
    }

    /**
     * Runs the whole chain: rates for the group's currencies, then payers with their net amounts
     * in that currency, then the total paid, all packed into a SummaryReport.
     */
    public SummaryReport getSummary(Context context, long groupId, String currency) {
        HashMap<String, Float> exchangeRates = getExchangeRate(context, groupId, currency);
        ArrayList<Payer> payers = getPayersBySingleCurrency(context, groupId, currency, exchangeRates);
        Float totalAmount = getTotalAmount(payers);
        SummaryReport report = new SummaryReport();

        report.setPayers(payers);
        report.setTotalAmount(totalAmount);


        return report;
    }

}
