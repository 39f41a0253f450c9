/*
 * Feeds a list of workflow nodes in two modes, chosen by whichever setter ran last. setSubNodes
 * lists FormNodeToSubNode entries with logic-type nodes left out; setSingleNode lists one node
 * name. subLabels runs in parallel with the shown list: each row shows its node name, then "=>"
 * and its label when the label is not empty, and setLabelAt replaces one label. The row at
 * checkedPosition gets the checked background.
 */
package cn.telvobex.feoa.form.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.telvobex.android.protocol.model.FormNodeItem;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.form.bean.FormNodeToSubNode;

import java.util.ArrayList;

public class FormNodeAdapter extends BaseAdapter {

    /**
     * Set to true by setSubNodes and to false by setSingleNode, so the most recent setter picks
     * the mode.
     */
    private boolean isSubNodeMode;
    private ArrayList<FormNodeToSubNode> subNodes = new ArrayList();

    /**
     * Has one entry per row of the current mode, with the same indexes; both setters rebuild it.
     */
    private ArrayList<String> subLabels = new ArrayList();

    private ArrayList<String> nodeNames = new ArrayList();
    /**
     * Starts at 0, so the first row is highlighted until setCheckedPosition changes it.
     */
    private int checkedPosition = 0;
    private Context context;
    /**
     * Kept as a field but reassigned on each getView, so it only refers to the row being bound.
     */
    private ViewHolder holder;

    public FormNodeAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        if (isSubNodeMode) {
            if (null == subNodes || 0 == subNodes.size())
                return 0;
            return subNodes.size();
        } else {
            return nodeNames.size();
        }
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position itself, not a node.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setCheckedPosition(int checkedPosition) {
        this.checkedPosition = checkedPosition;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String labelName = null;
        String nodeName = null;
        LayoutInflater inflater = LayoutInflater.from(context);
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.form_node_listitem, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.form_node_list_item_name);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (checkedPosition == position) {
            convertView.setBackgroundResource(R.drawable.form_dispose_listview_item_checked);
        } else {
            // The background is set on every bind, so a recycled row loses an old highlight.
            convertView.setBackgroundResource(R.drawable.form_dispose_listview_item_selecter);
        }

        if (isSubNodeMode && null != subNodes) {
            FormNodeToSubNode item = subNodes.get(position);
            FormNodeItem nodeItem = item.getFormNodeItem();
            if (nodeItem != null) {
                // Union and Orion nodes are drawn in red with their label forced empty, so they
                // show the name only; other types are black and use the stored label.
                if (nodeItem.getType() == FormNodeItem.FromNodeType.FromNodeTypeUnion || nodeItem.getType() == FormNodeItem.FromNodeType.FromNodeTypeOrion) {
                    holder.nameView.setTextColor(Color.RED);
                    labelName = "";
                } else {
                    holder.nameView.setTextColor(Color.BLACK);
                    labelName = subLabels.get(position);
                }
                nodeName = nodeItem.getName();
            }
        } else {
            nodeName = nodeNames.get(position);
            labelName = subLabels.get(position);
        }

        // Example: node "Review" with label "" shows "Review"; with label "Alice" it shows
        // "Review=>Alice".
        if ("".equals(labelName)) {
            holder.nameView.setText(nodeName);
        } else {
            holder.nameView.setText(nodeName + "=>" + labelName);
        }
        return convertView;
    }

    /**
     * Example: nodes [A(logic), B, C] keep [B, C] with labels ["", ""], so row 0 is B; entries
     * with a null node item are dropped too.
     */
    public void setSubNodes(ArrayList<FormNodeToSubNode> nodes) {
        subNodes.clear();
        subLabels.clear();
        isSubNodeMode = true;
        if (nodes != null) {
            for (FormNodeToSubNode item : nodes) {
                FormNodeItem nodeItem = item.getFormNodeItem();
                if (nodeItem != null) {
                    if (nodeItem.getType() != FormNodeItem.FromNodeType.FromNodeTypeLogic) {
                        subNodes.add(item);
                        subLabels.add("");
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * nodeItem must not be null; the list always ends up with exactly one name and one empty
     * label.
     */
    public void setSingleNode(FormNodeItem nodeItem) {
        isSubNodeMode = false;
        // nodeNames is created with the field, so both lists are always cleared here.
        if (null != nodeNames){
            nodeNames.clear();
            subLabels.clear();
        }
        nodeNames.add(nodeItem.getName());
        subLabels.add("");
        notifyDataSetChanged();
    }

    class ViewHolder {
        public TextView nameView;
    }

    /**
     * Removing and inserting at the same index replaces the label; the position must be within the
     * current rows, or an IndexOutOfBoundsException is thrown.
     */
    public void setLabelAt(String labelName, int position) {
        subLabels.remove(position);
        subLabels.add(position, labelName);
        notifyDataSetChanged();
    }
}
