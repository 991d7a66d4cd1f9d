/*
 * Reads two contact sources, the phone's address book and the SIM card's entries, into Client
 * objects appended to the caller's list. Both public methods query a ContentResolver and hand the
 * cursor to one shared loop. That loop skips rows without a number, strips spaces and dashes from
 * the rest, and closes the cursor when done.
 */
package com.dornera.insurance.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.dornera.insurance.moder.Client;

import java.util.List;

/**
 * Reads the phone's address book into clients that have a name and a mobile number.
 */
public class ContactUtil {

    /**
     * 手机通讯录：adds one Client per phone number stored in the phone's contacts.
     */
    public static void getLocalContactsInfos(List<Client> list, Context context) {
        ContentResolver cr = context.getContentResolver();
        String[] projection = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER};
        // The projection asks for just the display name and the number, the two columns addClients
        // reads.
        Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, null);
        addClients(list, cursor, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER);
    }

    /**
     * SIM卡通讯录：adds one Client per entry stored on the SIM card.
     */
    public static void getSIMContactsInfos(List<Client> list, Context context) {
        ContentResolver cr = context.getContentResolver();
        Uri uri = Uri.parse("content://icc/adn");
        // A null projection returns every column; addClients then looks up the columns named
        // "name" and "number".
        Cursor cursor = cr.query(uri, null, null, null, null);
        addClients(list, cursor, "name", "number");
    }

    private static void addClients(List<Client> list, Cursor cursor, String nameColumn, String numberColumn) {
        // query may return null when the provider cannot answer, and the list is then left
        // unchanged.
        if (cursor == null) {
            return;
        }
        try {
            // Indexes are looked up once, before the loop, and reused for every row.
            int nameIndex = cursor.getColumnIndex(nameColumn);
            int numberIndex = cursor.getColumnIndex(numberColumn);
            while (cursor.moveToNext()) {
                String number = cursor.getString(numberIndex);
                // Rows with a null or empty number are skipped, so no Client is added without a
                // mobile, though its name may still be null.
                if (TextUtils.isEmpty(number)) {
                    continue;
                }
                // 去掉号码中的空格和横线
                number = number.replace(" ", "").replace("-", "");
                // For example "1 2-3" is stored as "123".
                Client client = new Client();
                client.setName(cursor.getString(nameIndex));
                client.setMobile(number);
                list.add(client);
            }
        } finally {
            // Closing in finally releases the cursor even when reading a row throws.
            cursor.close();
        }
    }
}
