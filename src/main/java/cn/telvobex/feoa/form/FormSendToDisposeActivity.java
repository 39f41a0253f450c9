/*
 * Lets the user choose where a form goes next and who handles it, then submits that choice. In
 * send mode (any request type except return) a spinner lists exits, a list shows the chosen exit's
 * nodes, and a second list shows the persons or positions for the selected node. In return mode
 * the spinner lists the nodes of exit 0 directly. FormDataProvider loads exits, nodes and handler
 * lists asynchronously and reports back through dataHandler, which refills exitNodeItems and the
 * adapters. Chosen handlers are kept per node index in a SelectionCache, which submit turns into
 * node values; setBean must run before the activity starts, because initData reads the static
 * bean.
 */
package cn.telvobex.feoa.form;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.telvobex.android.library.component.FEActivity;
import cn.telvobex.android.library.utility.DensityUtil;
import cn.telvobex.android.library.utility.FELog;
import cn.telvobex.android.library.utility.LoadingDialog;
import cn.telvobex.android.protocol.model.FormNodeItem;
import cn.telvobex.android.protocol.model.ReferenceItem;
import cn.telvobex.android.shared.utility.FEEnum;
import cn.telvobex.android.shared.utility.ToastUtils;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.commonality.util.CollectionUtils;
import cn.telvobex.feoa.commonality.view.FEToolbar;
import cn.telvobex.feoa.form.adapter.DropDownAdapter;
import cn.telvobex.feoa.form.adapter.FormNodeAdapter;
import cn.telvobex.feoa.form.adapter.SubNodeAdapter;
import cn.telvobex.feoa.form.bean.FormExitToNodeItem;
import cn.telvobex.feoa.form.bean.FormNodeToSubNode;
import cn.telvobex.feoa.form.bean.FormSendToDisposeBean;
import cn.telvobex.feoa.form.bean.FormSubNodeInfo;
import cn.telvobex.feoa.form.bean.FormSubmitRequest;
import cn.telvobex.feoa.form.flow.FormDataProvider;
import cn.telvobex.feoa.form.flow.SelectionCache;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FormSendToDisposeActivity extends FEActivity {

    /**
     * Static, so the caller hands its data over through setBean before starting this activity.
     */
    private static FormSendToDisposeBean sendBean;
    /**
     * True for every request type except return; it switches nearly every method between the
     * exit-and-node flow and the single-list return flow.
     */
    private static boolean isSendToDo;
    /**
     * True lists persons, false lists positions; refreshNodeState forces false for nodes that
     * accept only positions.
     */
    private boolean isPersonMode = true;

    /**
     * In send mode this is the spinner position, which is the exit index; in return mode it is the
     * chosen node's index inside exit 0, because getNodeIndex is then fixed at 0.
     */
    private int selectedNodeIndex;
    /**
     * Index into the current exit's node list, not the visible row (rows skip logic nodes); read
     * only in send mode.
     */
    private int selectedSubNodeIndex;

    private Spinner nodeSpinner;
    private ListView nodeListView;
    private ListView personListView;
    private CheckBox moreNodeCheckBox;
    private RelativeLayout bottomLayout;
    private RadioButton personRadioButton;
    private RadioGroup radioGroup;
    private FEToolbar toolbar;
    private View errorTipView;
    private TextView errorTextView;
    private Resources resources;

    private DropDownAdapter nodeSpinnerAdapter;
    private FormNodeAdapter subNodeAdapter;
    private SubNodeAdapter personAdapter;
    /**
     * Holds the chosen handlers per node index; submit reads them back in the order of the form
     * response's nodes.
     */
    private SelectionCache selectionStore;
    private SelectionHandler selectionHandler;

    private FormDataProvider nodeLoader;
    /**
     * Keeps the entry built from a node's default figure, so repeated calls hand the same object
     * to the selection cache.
     */
    private HashMap<FormNodeItem, FormSubNodeInfo> nodeInfoMap = new HashMap<>();

    /**
     * Multi-node checkbox state keyed by node id; a missing key means unchecked.
     */
    private Map<String, Boolean> checkedStateMap = new HashMap<>();
    /**
     * Re-read from nodeLoader on every dataHandler message and null until the first one, so the
     * index helpers that call get on it must not run earlier.
     */
    private ArrayList<FormExitToNodeItem> exitNodeItems;

    /**
     * Message code for resizing nodeListView to fit the node count.
     */
    private final int nodeCountMessageWhat = 10012;

    @SuppressLint("HandlerLeak")
    private Handler layoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == nodeCountMessageWhat) {
                int count = (int) msg.obj;
                // Caps the height at four rows; for example, 6 nodes give 4 × 42dp and the list
                // scrolls for the rest.
                if (count > 4) count = 4;
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, count *
                        DensityUtil.dp2px(42));

                nodeListView.setLayoutParams(param);
            } else if (msg.what == 1014 && toolbar != null && resources != null) {
                // Message 1014 is posted 5 s after a submit tap or 2 s after a rejected one, to
                // bring the submit button back from its disabled sending state.
                toolbar.setRightTextButtonEnabled(true);
                toolbar.setRightText(resources.getString(R.string.form_submit));
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler dataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // Every message first re-reads the exits and updates the error tip, now with its
                // error text, because a response has arrived.
                exitNodeItems = nodeLoader.getExitNodeItems();
                updateErrorView(true);

                switch (msg.what) {
                    // Code 10 fills the spinner with the exit references.
                    case 10:
                        nodeSpinnerAdapter.setData(nodeLoader.getReferenceItems());
                        break;

                    // Code 20 means the nodes of the current exit are loaded.
                    case 20:
                        ArrayList<FormNodeToSubNode> nodeItems = exitNodeItems.get(getNodeIndex()).getNodeItems();
                        // Send mode shows all nodes in nodeListView, sized to at most four rows,
                        // then seeds each node's default handler and refreshes the mode radios and
                        // the handler list.
                        if (isSendToDo) {
                            if (nodeItems != null) {
                                Message lvHeightMsg = layoutHandler.obtainMessage();
                                lvHeightMsg.what = nodeCountMessageWhat;
                                lvHeightMsg.obj = nodeItems.size();
                                layoutHandler.sendMessage(lvHeightMsg);
                            }
                            subNodeAdapter.setSubNodes(nodeItems);

                            restoreNodeSelections();
                            refreshNodeState();
                        } else {
                            // Return mode lists the nodes themselves in the spinner, preselecting
                            // the last node flagged as default, and shows the chosen node alone in
                            // the node list.
                            nodeSpinnerAdapter.setData(nodeItems);
                            nodeSpinner.setSelection(getDefaultNodeIndex(nodeItems));

                            FormNodeToSubNode formNodeToSubNode = nodeItems.get(selectedNodeIndex);
                            FormNodeItem nodeItem = formNodeToSubNode.getFormNodeItem();
                            subNodeAdapter.setSingleNode(nodeItem);
                        }
                        break;

                    // Code 30 means a person or position list for the current node is loaded; the
                    // default handler is marked before the list is shown.
                    case 30:
                        selectDefaultSubNode();
                        personAdapter.setItems(getCurrentSubNodes(), isPersonMode);
                        break;
                }
            } catch (Exception e) {
                // Any failure, such as an index outside the loaded lists, is printed and the
                // message is dropped.
                e.printStackTrace();
            }
        }
    };

    /**
     * 设置表单发送传入的数据
     */
    public static void setBean(FormSendToDisposeBean bean) {
        sendBean = bean;
        // Any request type other than return counts as send.
        isSendToDo = sendBean.requestType != FEEnum.FormRequestType.FormRequestTypeReturn;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("FormSendToDispose");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("FormSendToDispose");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.form_senddo);

        // setupTitle and initRequest use toolbar, resources and nodeLoader, which initViews and
        // initData assign.
        setupTitle();
        initRequest();

        // Shows the retry tip without its error text while the first request is pending.
        updateErrorView(false);
    }

    @Override
    public void initViews() {
        super.initViews();

        toolbar = (FEToolbar) findViewById(R.id.toolBar);
        nodeSpinner = (Spinner) findViewById(R.id.form_choice_spinner);
        nodeListView = (ListView) findViewById(R.id.form_node_choice_listview);
        personListView = (ListView) findViewById(R.id.form_deliver_choice_person_listview);
        moreNodeCheckBox = (CheckBox) findViewById(R.id.form_choice_morenode);
        bottomLayout = (RelativeLayout) findViewById(R.id.buttom_layout);
        personRadioButton = (RadioButton) findViewById(R.id.form_dispose_radio_persion);
        radioGroup = (RadioGroup) findViewById(R.id.form_dispose_radio_layout);

        errorTipView = findViewById(R.id.error_tip_lyt);
        errorTextView = (TextView) findViewById(R.id.error_text);
    }

    @Override
    public void initData() {
        super.initData();

        // Reads the static bean, so setBean must have been called; the loader's results come back
        // as dataHandler messages.
        nodeLoader = new FormDataProvider(this, sendBean.id, dataHandler);
        resources = getResources();

        selectionStore = new SelectionCache();
        selectionHandler = new SelectionHandler();

        nodeSpinnerAdapter = new DropDownAdapter(this, R.layout.collaboration_important_listitem, new ArrayList<>(), isSendToDo);
        nodeSpinner.setAdapter(nodeSpinnerAdapter);

        subNodeAdapter = new FormNodeAdapter(this);
        nodeListView.setAdapter(subNodeAdapter);

        personAdapter = new SubNodeAdapter(this, selectionHandler);
        personListView.setAdapter(personAdapter);
    }

    private void setupTitle() {
        if (isSendToDo) {
            toolbar.setTitle(resources.getString(R.string.form_dispose_sendtodo));
        } else {
            toolbar.setTitle(resources.getString(R.string.form_dispose_returnback));
        }
    }

    private void initRequest() {
        // Send mode starts by loading the exits. Return mode loads the nodes directly with an
        // empty node id.
        LoadingDialog.showDefault(this);
        if (isSendToDo) {
            loadNodes();
        } else {
            loadSubNodes("");
        }
    }

    @Override
    public void bindListeners() {
        toolbar.setNavigationOnClickListener(this::onToolbarBack);

        nodeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Runs before selectedNodeIndex changes, so it resets the handler rows of the
                // previously shown exit.
                clearNeedAddStates();

                // Choosing another spinner item drops all earlier choices: the node index goes
                // back to 0, multi-node is turned off, and both the handler list and the whole
                // selection cache are cleared.
                selectedNodeIndex = position;
                selectedSubNodeIndex = 0;

                subNodeAdapter.setCheckedPosition(selectedSubNodeIndex);
                moreNodeCheckBox.setChecked(false);
                personAdapter.setItems(null, isPersonMode);

                nodeSpinnerAdapter.setSelectedPosition(position);
                selectionStore.clearAll();
                personAdapter.refresh();

                refreshNodeState();
                // Send mode fetches the new exit's nodes, keyed by the spinner item's reference
                // key. Return mode already holds the node, so it just shows it and its handlers.
                if (isSendToDo) {
                    String nodeId = nodeLoader.getReferenceItems().get(position).getKey();
                    loadSubNodes(nodeId);
                } else {
                    refreshPersonList();
                    FormNodeToSubNode formNodeToSubNode = (FormNodeToSubNode) nodeSpinnerAdapter.getItemAt(position);
                    FormNodeItem nodeItem = formNodeToSubNode.getFormNodeItem();
                    subNodeAdapter.setSingleNode(nodeItem);
                }
                // Only when the handler list is already loaded; otherwise message 30 selects the
                // default later.
                if (getCurrentSubNodes() != null) selectDefaultSubNode();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        moreNodeCheckBox.setOnClickListener(this::onMoreNodeClick);

        nodeListView.setOnItemClickListener(this::onNodeItemClick);

        radioGroup.setOnCheckedChangeListener(this::onRadioChanged);

        personListView.setOnItemClickListener(this::onPersonItemClick);

        toolbar.setRightText(resources.getString(R.string.form_submit));
        toolbar.setRightTextClickListener(this::onSubmitClick);

        errorTipView.setOnClickListener(this::onErrorTipClick);
    }

    void onToolbarBack(View v) {
        // A new exit request just closes. Otherwise the screen returns to FormInputIdeaActivity
        // when requiredData is null or empty, or to FormHandleActivity when it is not;
        // REORDER_TO_FRONT brings an existing instance of that activity forward instead of
        // stacking a new one.
        if (FEEnum.FormExitRequestType.FormExitRequestTypeNew == sendBean.exitRequestType) {
            finish();
        } else {
            Intent intent;
            if (sendBean.requiredData == null || sendBean.requiredData.equals("")) {
                intent = new Intent(FormSendToDisposeActivity.this, FormInputIdeaActivity.class);
            } else {
                intent = new Intent(FormSendToDisposeActivity.this, FormHandleActivity.class);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            this.startActivity(intent);
            finish();
        }
    }

    /* 点击多节点或者唯一节点 */
    void onMoreNodeClick(View v) {
        // Unchecking drops every handler already chosen for the current node.
        if (!moreNodeCheckBox.isChecked()) {
            selectionHandler.removePerson();
        }
        // Stored per node id, so each node keeps its own multi-node setting.
        saveCheckedState(moreNodeCheckBox.isChecked());
    }

    void onNodeItemClick(AdapterView<?> parent, View v, int position, long id) {
        // The click position is a visible row; nodeIndexOf maps it back to a node index, counting
        // the hidden logic nodes.
        selectedSubNodeIndex = nodeIndexOf(position);

        subNodeAdapter.setCheckedPosition(position);

        // Shows the stored multi-node setting of the node just chosen.
        moreNodeCheckBox.setChecked(isMoreNodeChecked());

        refreshNodeState();
    }

    void onRadioChanged(RadioGroup group, int checkedId) {
        // Any checked id other than the person button means position mode.
        isPersonMode = checkedId == R.id.form_dispose_radio_persion;

        refreshPersonList();
    }

    void onPersonItemClick(AdapterView<?> parent, View v, int position, long id) {
        selectionHandler.selectPerson(position);
    }

    void onSubmitClick(View v) {
        // Disables submit and shows the sending text; message 1014 re-enables it after five
        // seconds whatever the outcome.
        toolbar.setRightTextButtonEnabled(false);
        toolbar.setRightText(resources.getString(R.string.UMFb_Atom_State_Sending));
        layoutHandler.sendEmptyMessageDelayed(1014, 5000L);

        submit();
    }

    void onErrorTipClick(View v) {
        // Tapping the error tip repeats the initial load.
        initRequest();
    }

    //保存多节点选中状态
    private void saveCheckedState(boolean checkedState) {
        // Nothing is recorded for a node without an id, including when there is no current node.
        if (checkedStateMap == null || TextUtils.isEmpty(getCurrentNodeId())) {
            return;
        }
        checkedStateMap.put(getCurrentNodeId(), checkedState);
    }

    //判断多节点是否选中
    private boolean isMoreNodeChecked() {
        // False when the node has no id or no stored entry.
        return checkedStateMap != null && !TextUtils.isEmpty(getCurrentNodeId()) && checkedStateMap.containsKey(getCurrentNodeId()) ? checkedStateMap
                .get(getCurrentNodeId()) : false;
    }

    //获取当前节点ID
    private String getCurrentNodeId() {
        // Returns an empty string when there is no current node or node item.
        FormNodeToSubNode item = getCurrentNode();
        if (item == null)
            return "";
        FormNodeItem nodeItem = item.getFormNodeItem();
        return nodeItem == null ? "" : nodeItem.getId();
    }

    private void loadNodes() {
        // Requests the exits for this exit request type; the reply arrives through dataHandler.
        nodeLoader.requestExport(sendBean.exitRequestType);
    }

    private void loadSubNodes(String nodeId) {
        // Clears the list first, so old nodes are not shown while the new ones load.
        subNodeAdapter.setSubNodes(null);
        // Send mode reuses nodes already loaded into the selected exit. Otherwise, and always in
        // return mode, the nodes are requested for nodeId and arrive through dataHandler.
        if (isSendToDo && hasNodeItems()) {
            ArrayList<FormNodeToSubNode> nodeItems = exitNodeItems.get(selectedNodeIndex).getNodeItems();
            if (nodeItems != null) {
                Message lvHeightMsg = layoutHandler.obtainMessage();
                lvHeightMsg.what = nodeCountMessageWhat;
                lvHeightMsg.obj = nodeItems.size();
                layoutHandler.sendMessage(lvHeightMsg);
            }
            subNodeAdapter.setSubNodes(nodeItems);

            refreshPersonList();
        } else {
            LoadingDialog.showDefault(this);
            nodeLoader.requestNodes(sendBean.requestType, nodeId, sendBean.requiredData);
        }
    }

    private void refreshPersonList() {
        // Clears the list, so the old node's handlers do not show while the new ones load.
        personAdapter.setItems(null, isPersonMode);

        FormNodeToSubNode item = getCurrentNode();

        updateNodeVisibility(item);

        // A null list for the current mode means it is not loaded yet, so it is requested and
        // arrives through dataHandler. An empty but non-null list is shown as it is, with no new
        // request.
        if ((isPersonMode ? !hasPersonSubNodes() : !hasPositionSubNodes())) {
            if (item != null) {
                LoadingDialog.showDefault(this);
                FEEnum.AddressBookItemType addressBookItemType = isPersonMode ? FEEnum.AddressBookItemType.AddressBookItemTypePerson : FEEnum.AddressBookItemType
                        .AddressBookItemTypePosition;
                String nodeId = item.getFormNodeItem().getId();
                nodeLoader.requestSubnodes(sendBean.requestType, addressBookItemType, nodeId);
            }
        } else {
            if (item != null) {
                List<FormSubNodeInfo> innerNodes = isPersonMode ? item.getPersonSubNodes() : item.getPositionSubNodes();
                personAdapter.setItems(innerNodes, isPersonMode);
            }
        }
    }

    private boolean hasNodeItems() {
        return getCurrentNodeItems() != null;
    }

    /**
     * Returns null when the exit has no node list; getSubNodeIndex moves a logic node on to the
     * node after it.
     */
    private FormNodeToSubNode getCurrentNode() {
        ArrayList<FormNodeToSubNode> nodeItems = exitNodeItems.get(getNodeIndex()).getNodeItems();
        return nodeItems == null ? null : nodeItems.get(getSubNodeIndex());
    }

    /**
     * Person or position list of the current node, following isPersonMode; null when either the
     * node or that list is missing.
     */
    private List<FormSubNodeInfo> getCurrentSubNodes() {
        FormNodeToSubNode item = getCurrentNode();
        return item == null ? null : isPersonMode ? item.getPersonSubNodes() : item.getPositionSubNodes();
    }

    /**
     * When the current node names a default handler through its figure ID, this finds the entry in
     * the shown list with that key, keeping the last match. If nothing matches, or the list is
     * empty, person mode builds an entry from the node's own figure fields, while position mode
     * selects nothing. The chosen entry is flagged as already added, stored in the cache unless it
     * is already there, and its label is written to the node's row.
     */
    private void selectDefaultSubNode() {
        if (getCurrentNode() == null || getCurrentSubNodes() == null) return;

        List<FormSubNodeInfo> subNodes = getCurrentSubNodes();
        FormNodeItem formNodeItem = getCurrentNode().getFormNodeItem();
        FormSubNodeInfo formSubNodeInfo = null;
        try {
            if (formNodeItem != null && !TextUtils.isEmpty(formNodeItem.getFigureID())) {
                if (!CollectionUtils.isEmpty(subNodes)) {
                    boolean isSelected = false;
                    for (FormSubNodeInfo subNode : subNodes) {
                        if (subNode != null && subNode.getReferenceItem() != null && TextUtils.equals(formNodeItem.getFigureID(), subNode
                                .getReferenceItem().getKey())) {
                            formSubNodeInfo = subNode;
                            isSelected = true;
                        }
                    }
                    //列表中没有默认处理人时，按节点的默认处理人构造
                    if (!isSelected && isPersonMode)
                        formSubNodeInfo = getSubNodeInfo(formNodeItem);
                } else if (isPersonMode) {
                    formSubNodeInfo = getSubNodeInfo(formNodeItem);
                }
                if (formSubNodeInfo != null) {
                    //标志打了默认勾的人员已添加
                    clearNeedAddStates();
                    // Every entry was just reset to needing to be added; this clears the flag only
                    // on entries with the matching key, in person lists when the figure type is
                    // "1" and in position lists otherwise.
                    if (formSubNodeInfo.getReferenceItem() != null)
                        markSubNodeSelected(formNodeItem.getFigureType(), formSubNodeInfo.getReferenceItem().getKey());

                    // Checked first because toggleSelection removes an entry that is already
                    // present.
                    if (selectionStore.indexOfSelection(getSubNodeIndex(), formSubNodeInfo) == -1) {
                        selectionStore.toggleSelection(getSubNodeIndex(), formSubNodeInfo, isMoreNodeChecked());
                    }
                    subNodeAdapter.setLabelAt(selectionStore.joinValues(getSubNodeIndex()),
                            rowOf(getSubNodeIndex()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void markSubNodeSelected(String nodeType, String nodeId) {
        // Returns without changes when there are no exits, the exit index is past the end, or the
        // exit entry is null.
        if (exitNodeItems == null
                || exitNodeItems.size() <= getNodeIndex()
                || exitNodeItems.get(getNodeIndex()) == null) return;
        ArrayList<FormNodeToSubNode> nodeItems = exitNodeItems.get(getNodeIndex()).getNodeItems();
        if (!CollectionUtils.isEmpty(nodeItems)) {
            for (int i = 0; i < nodeItems.size(); i++) {
                FormNodeToSubNode subNode = nodeItems.get(i);
                // Figure type "1" means person, as in getSubNodeInfo; any other value searches the
                // position lists.
                List<FormSubNodeInfo>  subNodeInfos = TextUtils.equals(nodeType, "1")?subNode.getPersonSubNodes(): subNode.getPositionSubNodes();
                markSubNodeListSelected(subNodeInfos, nodeId);

            }
        }
    }

    private void markSubNodeListSelected(List<FormSubNodeInfo> subNodeInfos, String nodeId) {
        if (subNodeInfos != null) {
            for (FormSubNodeInfo subNodeInfo : subNodeInfos) {
                if (subNodeInfo != null && subNodeInfo.getReferenceItem() != null) {
                    updateNeedAddState(subNodeInfo, nodeId);
                }
            }
        }
    }

    private void updateNeedAddState(FormSubNodeInfo subNodeInfo, String nodeId) {
        // Only the entry with this key is flagged as added; the others keep their state.
        if (TextUtils.equals(subNodeInfo.getReferenceItem().getKey(), nodeId))
            subNodeInfo.setNeedAddState(false);
    }

    /**
     * Seeds the cache with each node's default handler at that node's index. Nodes without a
     * figure name or ID are skipped, and so are logic nodes, so their labels stay empty.
     */
    private void restoreNodeSelections() {
        ArrayList<FormNodeToSubNode> nodeItems = exitNodeItems.get(getNodeIndex()).getNodeItems();
        for (int nodeIndex = 0; nodeIndex < nodeItems.size(); nodeIndex++) {
            FormNodeToSubNode formNode = nodeItems.get(nodeIndex);
            FormNodeItem nodeItem = formNode.getFormNodeItem();
            if (!TextUtils.isEmpty(nodeItem.getFigureName()) && !TextUtils.isEmpty(nodeItem.getFigureID())
                    && nodeItem.getType() != FormNodeItem.FromNodeType.FromNodeTypeLogic) {
                FormSubNodeInfo formSubNodeInfo = getSubNodeInfo(nodeItem);
                selectionStore.toggleSelection(nodeIndex, formSubNodeInfo, isMoreNodeChecked());
                subNodeAdapter.setLabelAt(selectionStore.joinValues(nodeIndex), rowOf(nodeIndex));
            }
        }
    }

    /**
     * The entry is built once per node item from its figure ID, name and type, then kept in
     * nodeInfoMap, so the cache later sees the same instance. For example, figure type "1" gives a
     * person entry and any other value gives a position entry.
     */
    private FormSubNodeInfo getSubNodeInfo(FormNodeItem nodeItem) {
        FormSubNodeInfo subNodeInfo;
        if (nodeInfoMap.containsKey(nodeItem)) {
            subNodeInfo = nodeInfoMap.get(nodeItem);
        } else {
            subNodeInfo = new FormSubNodeInfo();
            ReferenceItem referenceItem = new ReferenceItem();
            referenceItem.setKey(nodeItem.getFigureID());
            subNodeInfo.setNodeType("1".equals(nodeItem.getFigureType()) ? FEEnum.AddressBookItemType.AddressBookItemTypePerson :
                    FEEnum.AddressBookItemType.AddressBookItemTypePosition);
            referenceItem.setValue(nodeItem.getFigureName());
            subNodeInfo.setNodeItem(nodeItem);
            subNodeInfo.setReferenceItem(referenceItem);
            nodeInfoMap.put(nodeItem, subNodeInfo);
        }
        return subNodeInfo;
    }

    /**
     * True when the current node already has a person list, even an empty one; refreshPersonList
     * uses this to decide whether to fetch.
     */
    private boolean hasPersonSubNodes() {
        if (getCurrentNodeItems() != null) {
            FormNodeToSubNode formNodeToSubNode = getCurrentNodeItems().get(getSubNodeIndex());
            return formNodeToSubNode != null && formNodeToSubNode.getPersonSubNodes() != null;
        }
        return false;
    }

    private boolean hasPositionSubNodes() {
        if (getCurrentNodeItems() != null) {
            FormNodeToSubNode formNodeToSubNode = getCurrentNodeItems().get(getSubNodeIndex());
            return formNodeToSubNode != null && formNodeToSubNode.getPositionSubNodes() != null;
        }
        return false;
    }

    /**
     * Returns null when the current exit entry is null.
     */
    public ArrayList<FormNodeToSubNode> getCurrentNodeItems() {
        FormExitToNodeItem exitNodeItem = exitNodeItems.get(getNodeIndex());
        return exitNodeItem == null ? null : exitNodeItem.getNodeItems();
    }

    private int getNodeIndex() {
        // Return mode has a single exit, so the index is always 0.
        return isSendToDo ? selectedNodeIndex : 0;
    }

    private int getSubNodeIndex() {
        // Send mode uses the node picked in the list, and return mode uses the spinner position,
        // which there indexes nodes. A logic node is replaced by the node after it unless it is
        // the last one; for example, nodes [logic, A] with index 0 give 1.
        int subNodeIndex = isSendToDo ? selectedSubNodeIndex : selectedNodeIndex;
        //去掉容错节点，总是选择后一个节点
        try {
            ArrayList<FormNodeToSubNode> nodeItems = exitNodeItems.get(getNodeIndex())
                    .getNodeItems();
            FormNodeItem formNodeItem = nodeItems.get(subNodeIndex).getFormNodeItem();
            if (formNodeItem.getType() == FormNodeItem.FromNodeType.FromNodeTypeLogic && nodeItems.size() - 1 > subNodeIndex) {
                subNodeIndex++;
            }
        } catch (Exception e) {
            // On an index or null failure the unadjusted index is returned.
            e.printStackTrace();
        }

        return subNodeIndex;
    }

    /**
     * The node list row of a node index: FormNodeAdapter leaves logic nodes out. Return mode shows
     * the one chosen node in row 0.
     */
    private int rowOf(int nodeIndex) {
        ArrayList<FormNodeToSubNode> nodeItems = exitNodeItems.get(getNodeIndex()).getNodeItems();
        // Example: nodes [A, logic, B] give rowOf(2) == 1, because only A is counted.
        int row = 0;
        for (int i = 0; isSendToDo && nodeItems != null && i < nodeIndex && i < nodeItems.size(); i++) {
            if (nodeItems.get(i).getFormNodeItem().getType() != FormNodeItem.FromNodeType.FromNodeTypeLogic) row++;
        }
        return row;
    }

    /**
     * The node index of a node list row, counting the logic nodes the list leaves out.
     */
    private int nodeIndexOf(int row) {
        ArrayList<FormNodeToSubNode> nodeItems = exitNodeItems.get(getNodeIndex()).getNodeItems();
        for (int i = 0; nodeItems != null && i < nodeItems.size(); i++) {
            // row is decremented only at non-logic nodes. For example, with nodes [A, logic, B]
            // and row 1, A brings row to 0, the logic node is passed over, B matches, and 2 is
            // returned.
            if (nodeItems.get(i).getFormNodeItem().getType() != FormNodeItem.FromNodeType.FromNodeTypeLogic && row-- == 0) return i;
        }
        // With no node list the row itself is returned.
        return row;
    }

    private int getDefaultNodeIndex(ArrayList<FormNodeToSubNode> nodeItems) {
        // The last node flagged as default wins; the result is 0 when no node is flagged or the
        // list is null.
        int defaultNodeIndex = 0;
        if (nodeItems != null) {
            for (int i = 0; i < nodeItems.size(); i++) {
                FormNodeToSubNode formNodeToSubNode = nodeItems.get(i);
                if (formNodeToSubNode != null) {
                    FormNodeItem formNodeItem = formNodeToSubNode.getFormNodeItem();
                    if (formNodeItem != null && formNodeItem.isDefaultNode()) {
                        defaultNodeIndex = i;
                    }
                }

            }
        }
        return defaultNodeIndex;
    }

    private void updateErrorView(boolean showError) {
        // With no exits there is nothing to choose, so the tap-to-retry tip shows and submit is
        // hidden. The error text appears only after a response, not during the first load.
        if (exitNodeItems == null || exitNodeItems.size() == 0) {
            errorTipView.setVisibility(View.VISIBLE);
            if (showError) errorTextView.setVisibility(View.VISIBLE);
            toolbar.setRightTextVisibility(View.GONE);
        } else {
            errorTipView.setVisibility(View.GONE);
            errorTextView.setVisibility(View.GONE);
            toolbar.setRightTextVisibility(View.VISIBLE);
        }
    }

    private void updateNodeVisibility(FormNodeToSubNode subNode) {
        if (subNode == null) return;
        FormNodeItem nodeItem = subNode.getFormNodeItem();
        if (nodeItem == null) return;

        FormNodeItem.FromNodeType nodeType = nodeItem.getType();
        // A multi-node node in send mode shows the multi-node checkbox. An end node in send mode
        // hides the handler area, which matches submit accepting End with nothing chosen. Every
        // other case shows the handler area without the checkbox.
        if (nodeType == FormNodeItem.FromNodeType.FromNodeTypeMultiNode && isSendToDo) {
            moreNodeCheckBox.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
        } else if (nodeType == FormNodeItem.FromNodeType.FromNodeTypeEnd && isSendToDo) {
            bottomLayout.setVisibility(View.GONE);
            moreNodeCheckBox.setVisibility(View.GONE);
        } else {
            moreNodeCheckBox.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    private void submit() {
        try {
            // Node i of the form response is paired with cache index i, so cache indices must
            // follow this list's order.
            List<FormNodeItem> formNodeItems = exitNodeItems.get(getNodeIndex()).getFormNodeResponse().getNodes();

            int valueCount = 0;
            for (int i = 0; i < formNodeItems.size(); i++) {
                FormNodeItem formNodeItem = formNodeItems.get(i);
                String value = buildSubmitValue(selectionStore.getSelections().get(i), formNodeItem);
                // A node with nothing chosen keeps its value and is not counted.
                if (value.length() == 0) continue;
                valueCount++;
                formNodeItem.setValue(value);
            }

            FormNodeItem.FromNodeType nodeType = formNodeItems.get(getSubNodeIndex()).getType();
            // Nothing chosen is accepted only when the current node is a union, end or orion node.
            // Otherwise the form_dispose_no_node toast is shown and the button returns after two
            // seconds.
            if (valueCount == 0 && nodeType != FormNodeItem.FromNodeType.FromNodeTypeUnion && nodeType != FormNodeItem.FromNodeType.FromNodeTypeEnd && nodeType !=
                    FormNodeItem.FromNodeType.FromNodeTypeOrion) {
                ToastUtils.show(resources.getString(R.string.form_dispose_no_node));
                layoutHandler.sendEmptyMessageDelayed(1014, 2000L);
                return;
            }
            FormSubmitRequest formSubmitRequest = new FormSubmitRequest();
            // The deal type is always normal here.
            formSubmitRequest.sendBean = sendBean;
            formSubmitRequest.dealType = FEEnum.FormNodeType.FormDealTypeNormal;
            formSubmitRequest.nodeItems = formNodeItems;
            nodeLoader.submitForm(formSubmitRequest);
        } catch (Exception e) {
            e.printStackTrace();
            // Hides any loading dialog left open; the submit button comes back when message 1014
            // fires.
            if (LoadingDialog.isShowing()) LoadingDialog.hide(0);
        }
    }

    /**
     * Applies the current node's post-only rule to the mode radios, then refreshes the handler
     * list.
     */
    private void refreshNodeState() {
        try {
            ArrayList<FormNodeToSubNode> nodeItems = exitNodeItems.get(getNodeIndex()).getNodeItems();
            if (selectedSubNodeIndex >= 0 && (nodeItems != null) && nodeItems.size() >= 0) {
                FormNodeToSubNode formNodeToSubNode = nodeItems.get(getSubNodeIndex());
                // For a node that accepts only positions, person mode is turned off and its button
                // hidden; any other node shows the button again. Checking the position button also
                // fires onRadioChanged when the checked button changes.
                if (formNodeToSubNode != null && formNodeToSubNode.getFormNodeItem() != null && formNodeToSubNode.getFormNodeItem().isSendPost()) {
                    // 只能选择岗位
                    isPersonMode = false;
                    radioGroup.check(R.id.form_dispose_radio_position);
                    personRadioButton.setVisibility(View.GONE);
                } else {
                    personRadioButton.setVisibility(View.VISIBLE);
                }
            }
            refreshPersonList();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Flags every person and position entry of every node in the current exit as needing to be
     * added again.
     */
    private void clearNeedAddStates() {
        try {
            ArrayList<FormNodeToSubNode> nodeItems = exitNodeItems.get(getNodeIndex()).getNodeItems();
            if (nodeItems != null) {
                for (int i = 0; i < nodeItems.size(); i++) {
                    FormNodeToSubNode formNodeToSubNode = nodeItems.get(i);
                    markNeedAddStates(formNodeToSubNode.getPersonSubNodes());
                    markNeedAddStates(formNodeToSubNode.getPositionSubNodes());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void markNeedAddStates(List<FormSubNodeInfo> formSubNodeInfos) {
        if (formSubNodeInfos != null) {
            for (FormSubNodeInfo formSubNodeInfo : formSubNodeInfos) {
                if (!formSubNodeInfo.isNeedAddState()) formSubNodeInfo.setNeedAddState(true);
            }
        }
    }

    /**
     * 提交数据的组装
     */
    private String buildSubmitValue(ArrayList<FormSubNodeInfo> selections, FormNodeItem formNodeItem) {
        // Joins the cached handlers that belong to formNodeItem, writing X before a person key and
        // Y before a position key; for example, person 12 and position 34 give "X12,Y34". An empty
        // string means nothing was chosen for that node.
        StringBuilder stringBuilder = new StringBuilder();
        if (selections == null) return stringBuilder.toString();
        int selectionCount = selections.size();
        for (int j = 0; j < selectionCount; j++) {
            FormSubNodeInfo selection = selections.get(j);
            if (formNodeItem != null && formNodeItem.equals(selection.getNodeItem())) {
                ReferenceItem reference = selection.getReferenceItem();
                FEEnum.AddressBookItemType itemType = selection.getNodeType();
                stringBuilder.append(itemType == FEEnum.AddressBookItemType.AddressBookItemTypePerson ? "X" +
                        reference.getKey() : "Y" + reference.getKey()).append(j == (selectionCount - 1) ? "" : ",");
            }
        }
        return stringBuilder.toString();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For a new exit request, back falls through to the default handling. Otherwise it
        // navigates like the toolbar back button and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            FELog.debug(sendBean.exitRequestType);
            if (FEEnum.FormExitRequestType.FormExitRequestTypeNew != sendBean.exitRequestType) {
                Intent intent;
                if (sendBean.requiredData == null || sendBean.requiredData.equals("")) {
                    intent = new Intent(FormSendToDisposeActivity.this, FormInputIdeaActivity.class);
                } else {
                    intent = new Intent(FormSendToDisposeActivity.this, FormHandleActivity.class);
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                this.startActivity(intent);
                finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Nulls the adapters, caches and loader; the static sendBean is left as it is.
        super.onDestroy();
        if (nodeSpinnerAdapter != null) nodeSpinnerAdapter = null;
        if (subNodeAdapter != null) subNodeAdapter = null;
        if (personAdapter != null) personAdapter = null;
        if (nodeInfoMap != null) nodeInfoMap = null;
        if (exitNodeItems != null) exitNodeItems = null;
        if (selectionHandler != null) selectionHandler = null;
        if (selectionStore != null) selectionStore = null;
        if (resources != null) resources = null;
        if (nodeLoader != null) nodeLoader = null;
    }

    /**
     * Acts on the handler list for the current node, keeping selectionStore, the node row label
     * and each row's add state in step.
     */
    public class SelectionHandler {

        public void selectPerson(int position) {
            if (!isMoreNodeChecked()) {
                personAdapter.refresh();
            }
            FormSubNodeInfo subNode = personAdapter.getNode(position);
            ReferenceItem reference = subNode.getReferenceItem();
            // Entries without a key are ignored.
            if (reference == null || reference.getKey() == null) {
                return;
            }
            // True when the entry was removed (deselected), so the row can be added again.
            boolean removed = selectionStore.toggleSelection(getSubNodeIndex(), subNode, isMoreNodeChecked());
            refreshSelection();

            // A removed entry is shown as addable again; an added one is shown as already added.
            personAdapter.setNeedAddState(position, removed);
        }

        private void refreshSelection() {
            // The current node's joined cache values become the label of its visible row.
            String text = selectionStore.joinValues(getSubNodeIndex());
            subNodeAdapter.setLabelAt(text, rowOf(getSubNodeIndex()));
        }

        /**
         * Clears the current node's handlers, empties its label, flags all of its person and
         * position entries as addable again, and reloads the list; the null checks stop early when
         * the data is gone.
         */
        private void removePerson() {
            selectionStore.clearSelections(getSubNodeIndex());
            subNodeAdapter.setLabelAt(selectionStore.joinValues(getSubNodeIndex()), rowOf(getSubNodeIndex()));

            if (exitNodeItems == null) return;
            FormExitToNodeItem exitToNodeItem = exitNodeItems.get(getNodeIndex());
            if (exitToNodeItem == null) return;

            ArrayList<FormNodeToSubNode> nodeItems = exitToNodeItem.getNodeItems();
            if (nodeItems == null) return;

            FormNodeToSubNode subNode = nodeItems.get(getSubNodeIndex());
            if (subNode == null) return;

            resetNeedAddStates(subNode.getPersonSubNodes());
            resetNeedAddStates(subNode.getPositionSubNodes());
            refreshPersonList();
        }

        private void resetNeedAddStates(List<FormSubNodeInfo> formSubNodeInfos) {
            if (CollectionUtils.isEmpty(formSubNodeInfos)) return;
            for (FormSubNodeInfo formSubNodeInfo : formSubNodeInfos) {
                if (formSubNodeInfo != null) formSubNodeInfo.setNeedAddState(true);
            }
        }
    }
}
