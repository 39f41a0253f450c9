package cn.telvobex.feoa.location.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.telvobex.feoa.R;
import cn.telvobex.feoa.location.model.LocusPersonLists;

import java.util.List;

/**
 * People whose tracks the user may see, sorted by their section letter (isChar). The first row of
 * each letter shows the letter above the name; the chosen person is marked.
 */
public class PersonAdapter extends BaseAdapter {
    private Context context;
    private List<LocusPersonLists> persons;
    private int selectedPosition = -1;

    public PersonAdapter(Context context, List<LocusPersonLists> persons) {
        this.context = context;
        this.persons = persons;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return persons == null ? 0 : persons.size();
    }

    @Override
    public Object getItem(int position) {
        return persons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.location_person_item, parent, false);
        }
        TextView letterView = (TextView) convertView.findViewById(R.id.location_person_item_letter);
        TextView nameView = (TextView) convertView.findViewById(R.id.location_person_item_name);
        LocusPersonLists person = persons.get(position);
        String letter = person.getIsChar();
        boolean firstOfSection = position == 0
                || !TextUtils.equals(letter, persons.get(position - 1).getIsChar());
        if (firstOfSection && !TextUtils.isEmpty(letter)) {
            letterView.setVisibility(View.VISIBLE);
            letterView.setText(letter);
        } else {
            letterView.setVisibility(View.GONE);
        }
        nameView.setText(person.getUserName());
        nameView.setSelected(position == selectedPosition);
        return convertView;
    }
}
