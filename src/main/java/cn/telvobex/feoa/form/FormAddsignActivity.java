package cn.telvobex.feoa.form;

import android.view.View;

import cn.telvobex.android.library.view.addressbooklistview.been.AddressBookListItem;
import cn.telvobex.android.protocol.model.FormNodeItem;
import cn.telvobex.feoa.R;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 加签：the persons to add as signers of the current form node are chosen from the address book.
 * The opinion screen sets the current node and a submit listener before starting this screen;
 * "确定" builds the add-sign node and runs that listener, which sends the form.
 */
public class FormAddsignActivity extends FormPersonChooseActivity {

    private static String currentFlowNodeGuid;
    private static View.OnClickListener onSubmitListener;
    private static List<FormNodeItem> additionNodes;

    public static void setCurrentFlowNodeGuid(String guid) {
        currentFlowNodeGuid = guid;
    }

    public static void setOnSubmitListener(View.OnClickListener listener) {
        onSubmitListener = listener;
    }

    /**
     * The node built on the last submit: one new node after the current one, whose value names
     * the chosen persons ("X" + id, comma-joined). Its value is null when nobody was chosen.
     */
    public static List<FormNodeItem> getAdditionNodes() {
        return additionNodes;
    }

    /**
     * Drops the state the opinion screen handed over.
     */
    public static void clearData() {
        currentFlowNodeGuid = null;
        onSubmitListener = null;
        additionNodes = null;
    }

    @Override
    protected String getChooseTitle() {
        return getString(R.string.form_addsign_title);
    }

    @Override
    protected void onChooseDone(View view, ArrayList<AddressBookListItem> chosenItems) {
        StringBuilder value = new StringBuilder();
        StringBuilder names = new StringBuilder();
        for (AddressBookListItem item : chosenItems) {
            if (value.length() > 0) {
                value.append(",");
                names.append("，");
            }
            value.append("X").append(item.getAddressBookItem().getId());
            names.append(item.getAddressBookItem().getName());
        }
        FormNodeItem node = new FormNodeItem();
        node.setId(currentFlowNodeGuid);
        node.setGUID(UUID.randomUUID().toString());
        node.setName(names.toString());
        node.setType(FormNodeItem.FromNodeType.FromNodeTypeNormal);
        node.setValue(value.length() == 0 ? null : value.toString());
        List<FormNodeItem> nodes = new ArrayList<FormNodeItem>();
        nodes.add(node);
        additionNodes = nodes;
        if (onSubmitListener != null) {
            onSubmitListener.onClick(view);
        }
    }
}
