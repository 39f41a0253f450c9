package cn.telvobex.feoa.collaboration.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.telvobex.android.protocol.model.AddressBookItem;
import cn.telvobex.android.shared.utility.FEEnum;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.detail.ImageLoader;

/**
 * 通讯录头像行：头像加名称。<br>
 * An address-book entry as a row: the face on the left, the name beside it. A person shows the
 * image from the server (the default person face until it loads); a company and the default
 * entry show the corporation face, every other kind the department face. The list type the row
 * belongs to is kept for the list that made it.
 */
public class Avatar extends LinearLayout {

    private final int listType;
    private final ImageView faceView;
    private final TextView nameView;

    public Avatar(int listType, Context context) {
        super(context);
        this.listType = listType;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (12 * density);
        setPadding(padding, 0, padding, 0);
        setBackgroundResource(R.drawable.listview_item_bg);

        faceView = new ImageView(context);
        faceView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        faceView.setImageResource(R.drawable.head_person_fe);
        int faceSize = (int) (36 * density);
        addView(faceView, new LayoutParams(faceSize, faceSize));

        nameView = new TextView(context);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        nameView.setTextColor(context.getResources().getColor(R.color.message_title_text_color));
        nameView.setSingleLine(true);
        LayoutParams nameParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        nameParams.leftMargin = padding;
        addView(nameView, nameParams);
    }

    public int getListType() {
        return listType;
    }

    public void setName(String name) {
        nameView.setText(name);
    }

    /**
     * Shows the face for the item's kind; null shows the default person face.
     */
    public void setAvatarFace(AddressBookItem item) {
        if (item == null) {
            faceView.setImageResource(R.drawable.head_person_fe);
            return;
        }
        FEEnum.AddressBookItemType type = item.getType();
        if (type == null || type == FEEnum.AddressBookItemType.AddressBookItemTypePerson) {
            faceView.setImageResource(R.drawable.head_person_fe);
            if (item.getImageHref() != null && item.getImageHref().length() > 0) {
                ImageLoader.loadServerImage(getContext(), faceView, item.getImageHref(), null);
            }
        } else if (type == FEEnum.AddressBookItemType.AddressBookItemTypeDefault
                || type == FEEnum.AddressBookItemType.AddressBookItemTypeCompany) {
            faceView.setImageResource(R.drawable.head_corporation_fe);
        } else {
            faceView.setImageResource(R.drawable.head_department_fe);
        }
    }
}
