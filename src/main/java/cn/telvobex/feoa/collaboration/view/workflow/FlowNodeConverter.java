/*
 * Converts a flow between the protocol form, a tree of FlowNode objects linked through subnode
 * lists, and a WorkFlowNode tree with parent and children links. It also builds multi-node form
 * items from address book picks. flowToNodes walks the first protocol node depth-first and fills a
 * flat list in visit order. nodesToFlow walks the WorkFlowNode tree back into fresh FlowNode lists
 * and derives the flow name from the names it visits. Both directions keep working state in static
 * fields (the node list, the name builder and the current user GUID), so calls share them and must
 * not overlap.
 */
package cn.telvobex.feoa.collaboration.view.workflow;

import cn.telvobex.android.protocol.model.AddressBookItem;
import cn.telvobex.android.protocol.model.Flow;
import cn.telvobex.android.protocol.model.FlowNode;
import cn.telvobex.android.protocol.model.FormNodeItem;
import cn.telvobex.android.shared.utility.FEEnum;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 协同流程转化器
 */

public class FlowNodeConverter {

    /**
     * Flat, pre-order list of every node built by flowToNodes; callers receive this same instance,
     * and the next call clears it.
     */
    private static List<WorkFlowNode> nodeList = new ArrayList<>();
    /**
     * Collects "name," for each node copied by copyToFlowNode during nodesToFlow; it is trimmed
     * into the flow name and emptied at the end of that call.
     */
    private static StringBuilder nameBuilder = new StringBuilder();

    /**
     * Fills newNode from the first protocol node and appends its whole subtree. With a null flow,
     * an empty node list or a null first node, the result holds only newNode, left unchanged.
     * Nodes after the first in getNodes are not read.
     */
    public static List<WorkFlowNode> flowToNodes(Flow memoryFlow, WorkFlowNode newNode, String mUserId) {
        nodeList.clear();
        nodeList.add(newNode);
        if (memoryFlow == null) {
            return nodeList;
        }
        // list存放要显示的节点

        // 2 过渡数据
        userGuid = mUserId;

        // 1 临时必要数据
        FlowNode firstMemoryNode;
        // workFlowNode is newNode itself, so the caller's object becomes the root of the tree.
        WorkFlowNode workFlowNode = newNode;
        if (memoryFlow.getNodes() == null || memoryFlow.getNodes().size() == 0) {
            return nodeList;
        }
        // 2 启动节点
        firstMemoryNode = memoryFlow.getNodes().get(0);
        if (firstMemoryNode == null) {
            return nodeList;
        }
        workFlowNode.setValue(firstMemoryNode.getValue());
        // The root has no parent and is always typed as a person, whatever type the protocol node
        // carries.
        workFlowNode.setParent(null);
        workFlowNode.setType(FEEnum.AddressBookItemType.AddressBookItemTypePerson);
        workFlowNode.setStatus(firstMemoryNode.getStatus());
        workFlowNode.setNodeType(WorkFlowNode.NodeType.existed);
        workFlowNode.setEndorse(firstMemoryNode.isEndorse());
        workFlowNode.setEndorseBy(firstMemoryNode.getEndorseby());
        workFlowNode.setNewNode(firstMemoryNode.isNewnode());

        // A node whose GUID matches the current user is marked user instead of existed; getGUID()
        // must not be null here.
        if (firstMemoryNode.getGUID().equals(userGuid)) {
            workFlowNode.setNodeType(WorkFlowNode.NodeType.user);
        }
        workFlowNode.setName(firstMemoryNode.getName());
        workFlowNode.setItem(firstMemoryNode);

        // 3 子节点
        if (firstMemoryNode.getSubnode() != null && firstMemoryNode.getSubnode().size() != 0) {
            // Subnodes are appended to nodeList after the root, which keeps the list in
            // depth-first order.
            addSubNodes(firstMemoryNode, workFlowNode);
        }

        return nodeList;
    }

    /**
     * Appends each subnode to nodeList and recurses into it before its next sibling. Example: B
     * and D under the root, with C under B, gives nodeList [root, B, C, D]. Each new node is
     * linked both ways through setParent and getChildren.
     */
    private static void addSubNodes(FlowNode memoryFlowNode, WorkFlowNode workFlowNode) {  // 添加memoryFlowNode的 所有 子节点

        // With no subnodes, a copy of memoryFlowNode itself is attached as a child of
        // workFlowNode.
        if (memoryFlowNode.getSubnode() == null || memoryFlowNode.getSubnode().size() == 0) {
            WorkFlowNode subFlowNode = new WorkFlowNode();
            nodeList.add(subFlowNode);
            copyFromFlowNode(memoryFlowNode, subFlowNode);
            subFlowNode.setParent(workFlowNode);
            workFlowNode.getChildren().add(subFlowNode);

        } else {
            for (FlowNode memoryFlowSubNode : memoryFlowNode.getSubnode()) {
                WorkFlowNode subNode = new WorkFlowNode();
                nodeList.add(subNode);
                copyFromFlowNode(memoryFlowSubNode, subNode);
                subNode.setParent(workFlowNode);
                workFlowNode.getChildren().add(subNode);
                if (memoryFlowSubNode.getSubnode() != null && memoryFlowSubNode.getSubnode().size() != 0) {
                        addSubNodes(memoryFlowSubNode, subNode);
                }
            }
        }
    }

    /**
     * GUID of the current user; each flowToNodes call that gets past the null flow check sets it,
     * and copyFromFlowNode reads it.
     */
    private static String userGuid = "";

    /**
     * Unlike the root, the type comes from the protocol node. The item keeps the FlowNode so that
     * copyToFlowNode can reuse its GUID.
     */
    private static void copyFromFlowNode(FlowNode memoryNode, WorkFlowNode workFlowSubNode) {
        workFlowSubNode.setNodeType(WorkFlowNode.NodeType.existed);
        if (memoryNode.getGUID().equals(userGuid))
            workFlowSubNode.setNodeType(WorkFlowNode.NodeType.user);
        workFlowSubNode.setValue(memoryNode.getValue());
        workFlowSubNode.setName(memoryNode.getName());
        workFlowSubNode.setStatus(memoryNode.getStatus());
        workFlowSubNode.setType(memoryNode.getType());
        workFlowSubNode.setItem(memoryNode);
        workFlowSubNode.setEndorse(memoryNode.isEndorse());
        workFlowSubNode.setEndorseBy(memoryNode.getEndorseby());
        workFlowSubNode.setNewNode(memoryNode.isNewnode());
    }

    /**
     * Replaces any nodes on protocalFlow with one FlowNode built from newNode, rebuilds the
     * subtree as nested subnode lists, then names the flow. Example: root "A" with children "B"
     * and "C" leaves nameBuilder at "A,B,C," and the flow name becomes "A,B,C".
     */
    public static void nodesToFlow(WorkFlowNode newNode, Flow protocalFlow) {
        protocalFlow.setNodes(new ArrayList<>());
        FlowNode memoryFlowNode = new FlowNode();
        copyToFlowNode(newNode, memoryFlowNode);
        protocalFlow.getNodes().add(memoryFlowNode);
        // The subnode list is created only when there are children.
        if (!newNode.getChildren().isEmpty()) {
            memoryFlowNode.setSubnode(new ArrayList<FlowNode>());
            addSubFlowNodes(newNode, memoryFlowNode);
        }
        protocalFlow.setName("");
        // copyToFlowNode has run at least once for newNode, so the builder ends with a comma and
        // cutting one character stays in range.
        protocalFlow.setName(nameBuilder.toString().substring(0, nameBuilder.length() - 1));
        // Emptied so the next nodesToFlow call starts a fresh name.
        nameBuilder.delete(0, nameBuilder.length());
    }

    /**
     * Mirrors addSubNodes: each child is copied, appended to the parent's subnode list and
     * recursed into before its next sibling. This is also the order in which names join the flow
     * name.
     */
    private static void addSubFlowNodes(WorkFlowNode newNode, FlowNode memoryFlowNode) {
        //没有子节点
        if (newNode.getChildren().isEmpty()) {
            FlowNode protocalFlowNode = new FlowNode();
            copyToFlowNode(newNode, protocalFlowNode);
            memoryFlowNode.getSubnode().add(protocalFlowNode);
        } else {
            for (WorkFlowNode subNode : newNode.getChildren()) {
                FlowNode protocalFlowNode = new FlowNode();
                copyToFlowNode(subNode, protocalFlowNode);
                memoryFlowNode.getSubnode().add(protocalFlowNode);

                if (!subNode.getChildren().isEmpty()) {
                    protocalFlowNode.setSubnode(new ArrayList<FlowNode>());
                    addSubFlowNodes(subNode, protocalFlowNode);
                }
            }
        }
    }

    /**
     * Maps one WorkFlowNode onto a FlowNode and records its name for the flow name.
     */
    private static void copyToFlowNode(WorkFlowNode newNode, FlowNode memoryFlowNode) {
        nameBuilder.append(newNode.getName() + ",");
        // A node with no item, or whose item is an AddressBookItem, gets a fresh random GUID. Any
        // other item is cast to FlowNode and its GUID is kept, so nodes that came from flowToNodes
        // keep their identity.
        if (newNode.getItem() == null || newNode.getItem() instanceof AddressBookItem) {
            memoryFlowNode.setGUID(UUID.randomUUID().toString());
        } else {
            memoryFlowNode.setGUID(((FlowNode) newNode.getItem()).getGUID());
        }
        memoryFlowNode.setName(newNode.getName());
        // A null status becomes NodeStateNoCheck and a company type is sent as a department; every
        // node gets rollback permission.
        memoryFlowNode.setStatus(newNode.getStatus() == null ? FEEnum.NodeState.NodeStateNoCheck : newNode.getStatus());
        memoryFlowNode.setType(newNode.getType() == FEEnum.AddressBookItemType.AddressBookItemTypeCompany ? FEEnum.AddressBookItemType.AddressBookItemTypeDepartment : newNode.getType());
        memoryFlowNode.setValue(newNode.getValue());
        memoryFlowNode.setPopudom(FEEnum.NodePermission.NodePermissionRollback);
        memoryFlowNode.setEndorse(newNode.isEndorse());
        memoryFlowNode.setEndorseby(newNode.getEndorseBy());
        memoryFlowNode.setNewnode(newNode.isNewNode());

    }

    /**
     * Appends one multi-node FormNodeItem listing all items. Nothing happens when formNodes is
     * null, and items must not be null.
     */
    public static void appendMultiNode(List<AddressBookItem> items, List<FormNodeItem> formNodes, String nodeGUID) {
        if (formNodes != null) {
            FormNodeItem node = new FormNodeItem();
            node.setGUID(nodeGUID);
            node.setType(FormNodeItem.FromNodeType.FromNodeTypeMultiNode);
            StringBuilder value = new StringBuilder();
            StringBuilder peopleName = new StringBuilder();
            for (AddressBookItem item : items) {
                peopleName.append(item.getName() + ",");
                // Persons are coded "X" plus id and anything else "Y" plus id, comma-separated.
                // Example: person 5 then department 7 gives value "X5,Y7".
                value.append(item.getType() == FEEnum.AddressBookItemType.AddressBookItemTypePerson ? "X" + item.getId() : "Y" + item.getId());
                value.append(",");
            }

            // With no items there is no trailing comma to cut, so value and name stay unset, yet
            // the node is still added.
            if (items.size() > 0) {
                node.setValue(value.toString().substring(0, value.length() - 1));
                node.setName(peopleName.toString().substring(0, peopleName.length() - 1));
            }
            formNodes.add(node);
        }
    }

}
