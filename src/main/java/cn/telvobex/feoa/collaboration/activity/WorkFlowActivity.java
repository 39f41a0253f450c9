package cn.telvobex.feoa.collaboration.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.telvobex.android.library.component.FEActivity;
import cn.telvobex.android.library.utility.LoadingDialog;
import cn.telvobex.android.protocol.entity.CollaborationSendDoRequest;
import cn.telvobex.android.protocol.entity.base.Response;
import cn.telvobex.android.protocol.entity.base.ResponseContent;
import cn.telvobex.android.protocol.model.AddressBookItem;
import cn.telvobex.android.protocol.model.Flow;
import cn.telvobex.android.protocol.model.FlowNode;
import cn.telvobex.android.shared.model.user.UserInfo;
import cn.telvobex.android.shared.utility.ApiClient;
import cn.telvobex.android.shared.utility.FEEnum;
import cn.telvobex.android.shared.utility.ModelResponseHandler;
import cn.telvobex.android.shared.utility.ToastUtils;
import cn.telvobex.feoa.FEApplication;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.collaboration.view.PersonPositionSwitcher;
import cn.telvobex.feoa.collaboration.view.workflow.FlowNodeConverter;
import cn.telvobex.feoa.collaboration.view.workflow.WorkFlowNode;
import cn.telvobex.feoa.commonality.view.FEToolbar;
import cn.telvobex.feoa.email.PersonSelectActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 协同流程：查看流程，或为新建协同、加签编辑流程。<br>
 * Shows a collaboration flow as an indented tree, or edits it. The flow and the settings are
 * static and set before the start: setFlowData + setMode(2) to view; setFlow/setFlowInfo +
 * setType(1) to build the flow of a new collaboration, or setType(3) to add persons to a running
 * one. In edit mode the user picks a node and adds persons or positions below it; "确定" writes
 * the tree back into a new Flow that getFlow returns, and hasAddedPerson tells whether nodes were
 * added. Back leaves getFlow as it was given. With the extra EXTRA_ADD_SIGN (add-sign on a sent
 * collaboration) the new flow is sent to the server from here.
 */
public class WorkFlowActivity extends FEActivity {

    public static final String EXTRA_ADD_SIGN = "WorkFlowActivity.EXTRA_ADD_SIGN";
    public static final String EXTRA_COLLABORATION_ID = "WorkFlowActivity.EXTRA_COLLABORATION_ID";
    public static final String EXTRA_GUID = "WorkFlowActivity.EXTRA_GUID";

    public static final int MODE_EDIT = 1;
    public static final int MODE_VIEW = 2;
    public static final int TYPE_NEW = 1;
    public static final int TYPE_ADD_SIGN = 3;

    private static final int PICK_REQUEST_CODE = 1;

    private static Flow flow;
    private static String currentNodeGUID;
    private static int mode = MODE_EDIT;
    private static int type = TYPE_NEW;
    private static boolean addedPerson;

    private FEToolbar toolbar;
    private ListView nodeList;
    private View editBar;
    private PersonPositionSwitcher switcher;
    private Button addButton, deleteButton;

    private WorkFlowNode root;
    private WorkFlowNode selectedNode;
    private final List<WorkFlowNode> shownNodes = new ArrayList<WorkFlowNode>();
    private NodeAdapter adapter;

    /**
     * The flow to show and the GUID of its current node.
     */
    public static void setFlowData(Flow flow, String currentNodeGUID) {
        WorkFlowActivity.flow = flow;
        WorkFlowActivity.currentNodeGUID = currentNodeGUID;
        addedPerson = false;
    }

    /**
     * The flow to edit and the GUID of its current node (null when there is none); sets edit
     * mode.
     */
    public static void setFlowInfo(Flow flow, String currentNodeGUID) {
        setFlowData(flow, currentNodeGUID);
        mode = MODE_EDIT;
    }

    /**
     * The flow to edit (null for a new one); sets edit mode.
     */
    public static void setFlow(Flow flow, String currentNodeGUID) {
        setFlowInfo(flow, currentNodeGUID);
    }

    /**
     * MODE_VIEW (2) shows the flow only; MODE_EDIT (1) edits it.
     */
    public static void setMode(int mode) {
        WorkFlowActivity.mode = mode;
    }

    /**
     * TYPE_NEW (1): the flow of a new collaboration; TYPE_ADD_SIGN (3): add persons to a running
     * flow, where only the added nodes may be removed again.
     */
    public static void setType(int type) {
        WorkFlowActivity.type = type;
    }

    public static void setFlowType(int type) {
        setType(type);
    }

    /**
     * The edited flow after "确定", else the flow as it was given.
     */
    public static Flow getFlow() {
        return flow;
    }

    /**
     * Whether the flow returned by getFlow has nodes added in the editor.
     */
    public static boolean hasAddedPerson() {
        return addedPerson;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collaboration_workflow);
    }

    @Override
    public void initViews() {
        super.initViews();
        toolbar = (FEToolbar) findViewById(R.id.toolBar);
        nodeList = (ListView) findViewById(R.id.workflow_node_list);
        editBar = findViewById(R.id.workflow_edit_bar);
        switcher = (PersonPositionSwitcher) findViewById(R.id.workflow_person_position);
        addButton = (Button) findViewById(R.id.workflow_add_btn);
        deleteButton = (Button) findViewById(R.id.workflow_delete_btn);
    }

    @Override
    public void initData() {
        super.initData();
        UserInfo userInfo = ((FEApplication) getApplication()).getUserInfo();
        String userId = userInfo == null ? null : userInfo.getUserID();

        root = new WorkFlowNode();
        if (flow != null && flow.getNodes() != null && !flow.getNodes().isEmpty() && flow.getNodes().get(0) != null) {
            // The converter's list is shared, so only the tree it builds is kept.
            FlowNodeConverter.flowToNodes(flow, root, userId);
        } else {
            // A new flow starts with the sender, the current user.
            root.setName(userInfo == null ? "" : userInfo.getUserName());
            root.setValue(userId);
            root.setType(FEEnum.AddressBookItemType.AddressBookItemTypePerson);
            root.setStatus(FEEnum.NodeState.NodeStateNoCheck);
            root.setNodeType(WorkFlowNode.NodeType.user);
        }
        selectedNode = findStartNode();

        if (mode == MODE_VIEW) {
            toolbar.setTitle(R.string.flow_titleshow);
            editBar.setVisibility(View.GONE);
        } else {
            toolbar.setTitle(type == TYPE_ADD_SIGN ? R.string.collaboration_add : R.string.workflow_edit_title);
            toolbar.setRightText(getString(R.string.collaboration_recorder_ok));
            editBar.setVisibility(View.VISIBLE);
        }

        adapter = new NodeAdapter(this);
        nodeList.setAdapter(adapter);
        refreshNodes();
    }

    @Override
    public void bindListeners() {
        super.bindListeners();
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        if (mode == MODE_VIEW) {
            return;
        }
        toolbar.setRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        nodeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedNode = shownNodes.get(position);
                adapter.notifyDataSetChanged();
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPicker();
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeSelectedNode();
            }
        });
    }

    /**
     * The node new persons go below at first: the current node, else the user's own node, else
     * the root.
     */
    private WorkFlowNode findStartNode() {
        List<WorkFlowNode> nodes = new ArrayList<WorkFlowNode>();
        collect(root, nodes);
        if (currentNodeGUID != null) {
            for (WorkFlowNode node : nodes) {
                if (node.getItem() instanceof FlowNode && currentNodeGUID.equals(((FlowNode) node.getItem()).getGUID())) {
                    return node;
                }
            }
        }
        for (WorkFlowNode node : nodes) {
            if (node.getNodeType() == WorkFlowNode.NodeType.user) {
                return node;
            }
        }
        return root;
    }

    /**
     * Pre-order: a node, then each child with its subtree.
     */
    private static void collect(WorkFlowNode node, List<WorkFlowNode> nodes) {
        nodes.add(node);
        for (WorkFlowNode child : node.getChildren()) {
            collect(child, nodes);
        }
    }

    private void refreshNodes() {
        shownNodes.clear();
        collect(root, shownNodes);
        adapter.notifyDataSetChanged();
    }

    /**
     * Picks persons, or positions when the switcher shows "岗", from the address book.
     */
    private void openPicker() {
        boolean person = switcher.getValue();
        Intent intent = new Intent(this, PersonSelectActivity.class);
        intent.putExtra("PERSON_LIST", new ArrayList<AddressBookItem>());
        intent.putExtra("title", getString(person ? R.string.workflow_add_person : R.string.workflow_add_position));
        intent.putExtra(PersonSelectActivity.EXTRA_DATA_SOURCE_TYPE, person
                ? FEEnum.AddressBookItemType.AddressBookItemTypePerson.getValue()
                : FEEnum.AddressBookItemType.AddressBookItemTypePosition.getValue());
        startActivityForResult(intent, PICK_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            @SuppressWarnings("unchecked")
            ArrayList<AddressBookItem> items = (ArrayList<AddressBookItem>) data.getSerializableExtra("PERSON_LIST");
            if (items != null) {
                addNodes(items);
            }
        }
    }

    /**
     * Adds each picked item as a new child of the selected node; an item already among its
     * children is skipped.
     */
    private void addNodes(List<AddressBookItem> items) {
        WorkFlowNode parent = selectedNode == null ? root : selectedNode;
        for (AddressBookItem item : items) {
            boolean present = false;
            for (WorkFlowNode child : parent.getChildren()) {
                if (item.getId() != null && item.getId().equals(child.getValue()) && item.getType() == child.getType()) {
                    present = true;
                    break;
                }
            }
            if (present) {
                continue;
            }
            WorkFlowNode node = new WorkFlowNode();
            node.setName(item.getName());
            node.setValue(item.getId());
            node.setType(item.getType() == null ? FEEnum.AddressBookItemType.AddressBookItemTypePerson : item.getType());
            node.setStatus(FEEnum.NodeState.NodeStateNoCheck);
            node.setNodeType(WorkFlowNode.NodeType.added);
            node.setNewNode(true);
            node.setItem(item);
            node.setParent(parent);
            parent.getChildren().add(node);
        }
        refreshNodes();
    }

    /**
     * Whether the node may be removed: never the root; in add-sign only the nodes added here;
     * in a new flow any node, since nothing has been sent yet.
     */
    private boolean isRemovable(WorkFlowNode node) {
        if (node == null || node == root) {
            return false;
        }
        return type != TYPE_ADD_SIGN || node.getNodeType() == WorkFlowNode.NodeType.added;
    }

    private void removeSelectedNode() {
        if (!isRemovable(selectedNode)) {
            ToastUtils.show(getString(R.string.workflow_cannot_delete));
            return;
        }
        WorkFlowNode parent = selectedNode.getParent();
        parent.getChildren().remove(selectedNode);
        selectedNode = parent;
        refreshNodes();
    }

    private static boolean containsAdded(WorkFlowNode node) {
        if (node.getNodeType() == WorkFlowNode.NodeType.added) {
            return true;
        }
        for (WorkFlowNode child : node.getChildren()) {
            if (containsAdded(child)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes the tree into a new Flow (the given flow's GUID kept) and ends, or, for add-sign on a
     * sent collaboration, sends it first.
     */
    private void confirm() {
        boolean added = containsAdded(root);
        Flow edited = new Flow();
        if (flow != null) {
            edited.setGUID(flow.getGUID());
        }
        FlowNodeConverter.nodesToFlow(root, edited);

        if (getIntent().getBooleanExtra(EXTRA_ADD_SIGN, false)) {
            if (!added) {
                ToastUtils.show(getString(R.string.workflow_no_person));
                return;
            }
            sendAddSign(edited);
            return;
        }
        flow = edited;
        addedPerson = added;
        setResult(RESULT_OK);
        finish();
    }

    private void sendAddSign(final Flow edited) {
        CollaborationSendDoRequest request = new CollaborationSendDoRequest();
        request.setId(getIntent().getStringExtra(EXTRA_COLLABORATION_ID));
        request.setAttachmentGUID(getIntent().getStringExtra(EXTRA_GUID));
        request.setContent("");
        request.setFlow(edited);
        request.setRequestType(FEEnum.SendDoRequestType.SendDoRequestTypeToggleSendedAdditional);
        LoadingDialog.showDefault(this);
        ApiClient.sendRequest(request, new ModelResponseHandler<ResponseContent>() {
            @Override
            public void onSuccess(Response<ResponseContent> response) {
                super.onSuccess(response);
                LoadingDialog.dismiss();
                ResponseContent content = response.getRspContent();
                if ("0".equals(content.getErrorCode())) {
                    flow = edited;
                    addedPerson = true;
                    ToastUtils.show(getString(R.string.message_operation_alert));
                    setResult(RESULT_OK);
                    finish();
                } else {
                    String message = content.getErrorMessage();
                    ToastUtils.show(message == null || message.length() == 0
                            ? getString(R.string.message_http_failure) : message);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                LoadingDialog.dismiss();
            }
        });
    }

    private String describeState(WorkFlowNode node) {
        if (node.getNodeType() == WorkFlowNode.NodeType.added) {
            return getString(R.string.workflow_state_new);
        }
        if (node.getItem() instanceof FlowNode && currentNodeGUID != null
                && currentNodeGUID.equals(((FlowNode) node.getItem()).getGUID())) {
            return getString(R.string.workflow_state_current);
        }
        if (node.getStatus() == FEEnum.NodeState.NodeStateChecked) {
            return getString(R.string.workflow_state_done);
        }
        return getString(R.string.workflow_state_waiting);
    }

    private class NodeAdapter extends BaseAdapter {
        private final LayoutInflater inflater;
        private final int indent;

        NodeAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            indent = (int) (24 * context.getResources().getDisplayMetrics().density);
        }

        @Override
        public int getCount() {
            return shownNodes.size();
        }

        @Override
        public Object getItem(int position) {
            return shownNodes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.collaboration_workflow_item, parent, false);
            }
            WorkFlowNode node = shownNodes.get(position);
            ImageView icon = (ImageView) convertView.findViewById(R.id.workflow_node_icon);
            TextView name = (TextView) convertView.findViewById(R.id.workflow_node_name);
            TextView state = (TextView) convertView.findViewById(R.id.workflow_node_state);

            FEEnum.AddressBookItemType itemType = node.getType();
            if (itemType == null || itemType == FEEnum.AddressBookItemType.AddressBookItemTypePerson) {
                icon.setImageResource(R.drawable.head_person_fe);
            } else if (itemType == FEEnum.AddressBookItemType.AddressBookItemTypeCompany) {
                icon.setImageResource(R.drawable.head_corporation_fe);
            } else {
                icon.setImageResource(R.drawable.head_department_fe);
            }
            name.setText(node.getName());
            state.setText(describeState(node));
            convertView.setPadding(indent * node.getDepth(), convertView.getPaddingTop(),
                    convertView.getPaddingRight(), convertView.getPaddingBottom());
            convertView.setBackgroundResource(mode != MODE_VIEW && node == selectedNode
                    ? R.drawable.workflow_node_selected_bg : R.drawable.listview_item_bg);
            return convertView;
        }
    }
}
