/*
 * Caches the address book in a LitePal table and rebuilds it as a sectioned list for display.
 * insertStatement replaces all rows. The instance method select reads them back into a flat list
 * with a header row before each letter group and a "#" group at the end. While doing so it fills
 * LetterIndexer (key to list position) and letterlist (section letter to the distinct first
 * characters of its names). Both getters reflect only the last select call, and they are null
 * before the first one or when the table was empty. The static select looks up a single contact by
 * user id.
 */
package cn.telvobex.feoa.dbmodel.utils;

import cn.telvobex.android.shared.bean.AddressBookBean;
import cn.telvobex.feoa.addressbook.bean.AddressBookListBean;
import cn.telvobex.feoa.commonality.util.StringUtils;
import cn.telvobex.feoa.dbmodel.table.AddressbookTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.litepal.crud.DataSupport;

public class AddressBookTableUtils {
    /**
     * Keys are upper-case section letters, "#", and the first characters of names. Each value is a
     * position in the list returned by select.
     */
    private HashMap<String, Integer> LetterIndexer;
    /**
     * For each upper-case section letter, and for "#", holds the distinct first characters of the
     * names in that section.
     */
    private HashMap<String, ArrayList> letterlist;

    public HashMap<String, Integer> getLetterIndexer() {
        return LetterIndexer;
    }

    public HashMap<String, ArrayList> getLetterlist() {
        return letterlist;
    }

    /**
     * Clears existing rows, stores null fields as "", saves the whole batch and returns the
     * elapsed milliseconds. An empty list just leaves the table empty.
     */
    public long insertStatement(List<AddressBookBean> fileList) {
        if (getCounts() > 0) {
            delete();
        }
        long insertTime = System.currentTimeMillis();
        AddressbookTable aBookTable;
        List<AddressbookTable> tables = new ArrayList<>();
        for (AddressBookBean aBean : fileList) {

            aBookTable = new AddressbookTable();

            aBookTable.setName(aBean.getName() == null ? "" : aBean.getName());

            aBookTable.setDepartmentName(aBean.getDepartmentName() == null ? "" : aBean.getDepartmentName());

            aBookTable.setImageHref(aBean.getImageHref() == null ? "" : aBean.getImageHref());

            aBookTable.setPosition(aBean.getPosition() == null ? "" : aBean.getPosition());

            aBookTable.setTel(aBean.getTel() == null ? "" : aBean.getTel());
            aBookTable.setPhone(aBean.getPhone() == null ? "" : aBean.getPhone());

            aBookTable.setEmail(aBean.getEmail() == null ? "" : aBean.getEmail());

            aBookTable.setCharType(aBean.getCharType() == null ? "" : aBean.getCharType());
            aBookTable.setUserID(aBean.getId() == null ? "" : aBean.getId());

            tables.add(aBookTable);
        }

        DataSupport.saveAll(tables);

        return (System.currentTimeMillis() - insertTime);

    }

    public int getCounts() {
        return DataSupport.count(AddressbookTable.class);
    }

    public List<AddressBookListBean> select() {
        List<AddressBookListBean> list = new ArrayList<>();
        List<AddressBookListBean> otherBeans = new ArrayList<>();

        // Rows are grouped in the order they are read. A charType that reappears after another
        // letter starts a new header and overwrites that letter's index. Because the comparison is
        // case-sensitive, "a" and "A" also start separate headers.
        List<AddressbookTable> tables = DataSupport.findAll(AddressbookTable.class);
        if (tables != null && tables.size() != 0) {
            Iterator<AddressBookListBean> it;
            String currentLetter = null;
            LetterIndexer = new HashMap<>();
            letterlist = new HashMap<>();
            ArrayList<String> letters = new ArrayList<>();
            ArrayList<String> otherLetters = new ArrayList<>();
            // Counts every header and contact already placed in the list, so it is always the
            // index of the next item.
            int position = 0;

            for (AddressbookTable table : tables) {
                AddressBookListBean bean = new AddressBookListBean();
                bean.setName(table.getName());
                bean.setUserId(table.getUserID());
                bean.setIsChar(false);
                if (isLetter(table.getCharType())) {
                    String bChar = table.getCharType();
                    // Example: Ann and Amy (A), then Bob (B), then 3Com (charType "1"). The list
                    // becomes A header 0, Ann 1, Amy 2, B header 3, Bob 4, # header 5, 3Com 6. The
                    // index maps A→0, B→3, #→5 and "3"→6.
                    if (currentLetter == null || !currentLetter.equals(bChar)) {
                        if (currentLetter != null && currentLetter.equals(bChar) == false) {
                            letterlist.put(currentLetter.toUpperCase(), letters);
                        }
                        LetterIndexer.put(bChar.toUpperCase(), position);// 如果存在此首字母的话，下一个首字母就跳过，否则首字母保存在这了
                        AddressBookListBean listBean = new AddressBookListBean();
                        listBean.setCharType(bChar.toUpperCase());
                        listBean.setIsChar(true);
                        list.add(listBean);
                        position++;
                        letters = new ArrayList<>();
                        currentLetter = bChar;
                    }

                    if (!letters.contains(table.getName().substring(0, 1))) {
                        letters.add(table.getName().substring(0, 1));
                    }

                    bean.setCharType(currentLetter);
                    // A first character keeps its earliest position. When it matches the section
                    // letter, as with "A", the header position stays.
                    if (!LetterIndexer.containsKey(table.getName().substring(0, 1))) {
                        LetterIndexer.put(table.getName().substring(0, 1), position);
                    }
                    position += 1;
                    list.add(bean);
                } else {
                    if (!otherLetters.contains(table.getName().substring(0, 1))) {
                        otherLetters.add(table.getName().substring(0, 1));
                    }

                    bean.setCharType("#");
                    otherBeans.add(bean);
                }

            }

            // The "#" key gets the position the "#" header will occupy. Other entries go after all
            // letter sections, and the header is inserted at the front of otherBeans, which the
            // extra increment accounts for.
            if (otherBeans.size() != 0) {//是否有其他如数字、#*之类的
                LetterIndexer.put("#", position);
                it = otherBeans.iterator();
                position++;
                while (it.hasNext()) {
                    AddressBookListBean bean = it.next();
                    if (!LetterIndexer.containsKey(bean.getName().substring(0, 1))) {
                        LetterIndexer.put(bean.getName().substring(0, 1), position);
                    }
                    position++;
                }

                AddressBookListBean listBean = new AddressBookListBean();
                listBean.setIsChar(true);
                listBean.setName("#");
                listBean.setCharType("#");
                otherBeans.add(0, listBean);

            }

            // The last letter section is only saved when the letter changes, so it must be stored
            // here after the loop.
            if (currentLetter != null) {
                letterlist.put(currentLetter.toUpperCase(), letters);
            }
            // "#" is always stored, even with an empty list.
            letterlist.put("#", otherLetters);

            list.addAll(otherBeans);
        } else {
            // With an empty table, the list and both maps become null, so callers must check for
            // null.
            LetterIndexer = null;
            letterlist = null;
            list = null;
        }
        return list;
    }

    /**
     * A blank id gives an empty bean, and no match gives null. When several rows match, the last
     * row's fields win.
     */
    public static AddressBookBean select(String userId) {
        AddressBookBean bean;

        if (StringUtils.isBlank(userId)) {
            bean = new AddressBookBean();
            return bean;
        }

        List<AddressbookTable> tables = DataSupport.where("userID = ?", userId).find(AddressbookTable.class);
        if (tables != null && tables.size() != 0) {
            bean = new AddressBookBean();
            for (AddressbookTable table : tables) {
                bean.setUserId(table.getUserID());
                bean.setName(table.getName());
                bean.setDepartmentName(table.getDepartmentName());
                bean.setTel(table.getTel());
                bean.setPhone(table.getPhone());
                bean.setImageHref(table.getImageHref());
                bean.setEmail(table.getEmail());
                bean.setPosition(table.getPosition());
            }
            return bean;
        }

        return null;

    }

    /**
     * True only when the whole string is one or more ASCII letters. "ab" passes, but "a1" and ""
     * do not.
     */
    public boolean isLetter(final String str) {
        String regex = ("[a-zA-Z]+");
        final Pattern p = Pattern.compile(regex);
        final Matcher m = p.matcher(str);
        if (m.matches()) {
            return true;
        } else {
            return false;
        }
    }

    public static void delete() {
        DataSupport.deleteAll(AddressbookTable.class);
    }

}
