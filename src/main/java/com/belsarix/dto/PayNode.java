/*
 * Node of a directed debt graph, with edges held in a per-node map.
 */
package com.belsarix.dto;

import java.util.HashMap;

/**
 * A member in the debt graph. nextNodes maps each member this one owes to the amount; getNextNodes
 * returns the map itself. Nodes sort by nodeId.
 */
public class PayNode implements Comparable<PayNode> {
    String nodeId;
    /**
     * Keys compare by identity because PayNode overrides neither equals nor hashCode; two nodes
     * with the same nodeId are different keys.
     */
    HashMap<PayNode, Float> nextNodes = new HashMap<>();

    public String getNodeId() {
        return nodeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public HashMap<PayNode, Float> getNextNodes() {
        return nextNodes;
    }

    public void setNextNode(PayNode nextNode, float amount) {
        // Putting a node that is already present replaces its amount; it does not add to it.
        nextNodes.put(nextNode, amount);
    }

    @Override
    public int compareTo(PayNode other) {
        // Throws NullPointerException when this node's nodeId is null.
        return nodeId.compareTo(other.nodeId);
    }
}
