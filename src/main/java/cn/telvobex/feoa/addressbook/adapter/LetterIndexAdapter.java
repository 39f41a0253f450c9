/*
 * Adapter for the side letter index. Each row shows one letter, and tapping it sends a message to
 * the handler given by setHandler, with what set to LETTER_WHAT and obj set to the shown text.
 * Without a handler, taps do nothing.
 */
package cn.telvobex.feoa.addressbook.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.telvobex.feoa.R;

import java.util.ArrayList;
import java.util.List;

public class LetterIndexAdapter extends BaseAdapter {
    LayoutInflater inflater;
    List<String> letters;
    private Context context;

    public static int LETTER_WHAT = 1;
    public Handler handler;

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public LetterIndexAdapter(Context context, List<String> letters) {
        this.context = context;
        if (letters != null) {
            this.letters = letters;
        }
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a new row, so the click listener is attached afresh every time.
        convertView = inflater.inflate(R.layout.letteritem, null, false);
        if (letters != null) {
            TextView letter = (TextView) convertView.findViewById(R.id.letter);
            // Null entries display as empty text, so tapping one sends an empty string.
            letter.setText(letters.get(position) == null ? "" : letters.get(position));
        }
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (handler != null) {
                    Message message = new Message();
                    message.what = LETTER_WHAT;
                    // The payload is the TextView's CharSequence, read back from the tapped row
                    // rather than from the list.
                    message.obj = ((TextView) v.findViewById(R.id.letter)).getText();
                    handler.sendMessage(message);
                }
            }
        });
        return convertView;
    }

    @Override
    public int getCount() {
        return letters.size();
    }

    @Override
    public Object getItem(int position) {
        return letters.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setLetters(List<String> letters) {
        // A null list becomes an empty one, so getCount returns 0 afterwards.
        if (letters == null) {
            this.letters = new ArrayList<String>();
        } else {
            this.letters = letters;
        }
        notifyDataSetChanged();
    }
}
