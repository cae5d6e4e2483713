/*
 * Static helpers read an NFC intent and pick apart the URL stored on the tag. checkIfNFCLauncher
 * accepts only an NDEF-discovered intent whose first message has exactly three records, the third
 * being a well-known URI record whose text starts with the expected host prefix. It returns that
 * text, or null in every other case. getNfcData and parseNfcUrl then read the data query
 * parameter, and for parseNfcUrl also the type parameter, from that string.
 */
package com.tencent.southpole.fanji.nfc;

import android.content.Intent;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import java.nio.charset.Charset;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class NfcUtil {

    public static String checkIfNFCLauncher(Intent intent) {
        Log.d("FanjiSdk", "checkIfNFCLauncher:" + intent);
        String action = intent.getAction();
        String theNfcUrl = null;
        // Tech- and tag-discovered intents are logged as unsupported and give null, the same as
        // any other action.
        if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
            Parcelable[] rawMessages =
                    intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
            if (rawMessages != null) {
                NdefMessage[] messages = new NdefMessage[rawMessages.length];
                for (int i = 0; i < rawMessages.length; i++) {
                    messages[i] = (NdefMessage) rawMessages[i];
                }
                if (messages.length > 0) {
                    NdefRecord[] records = messages[0].getRecords();
                    // Only the third record of the first message is inspected. Further messages
                    // are ignored, and any record count other than three is rejected.
                    if (records.length == 3) {
                        if (records[2].getTnf() == NdefRecord.TNF_WELL_KNOWN && Arrays.equals(records[2].getType(), NdefRecord.RTD_URI)) {
                            // The payload is decoded as raw text, so the URI identifier byte is
                            // kept and not expanded into a scheme.
                            String fullUrl = new String(records[2].getPayload(), Charset.forName("UTF-8"));
                            // trim drops leading and trailing chars up to U+0020, which also
                            // removes identifier bytes such as 0x04, so in that case the host
                            // starts at index 0.
                            fullUrl = fullUrl.trim();
                            // the first payload byte may be the URI identifier code
                            if (fullUrl.startsWith("qq.com") || fullUrl.startsWith("qq.com", 1)) {
                                theNfcUrl = fullUrl;
                            } else {
                                Log.e("FanjiSdk", "nfc_unsupport_url");
                            }

                        }

                    } else {
                        Log.e("FanjiSdk", "checkIfNFCLauncher: record size is " + records.length);
                    }
                } else {
                    Log.e("FanjiSdk", "checkIfNFCLauncher: messages is empty.");
                }
            } else {
                Log.e("FanjiSdk", "checkIfNFCLauncher: rawMessages is null.");
            }

            if (theNfcUrl == null) {
                Log.e("FanjiSdk", "nfc_unsupport_url");
            } else {
                Log.d("FanjiSdk", "checkIfNFCLauncher: NfcLaunch.");

            }
        } else if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)
                || NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)) {
            Log.e("FanjiSdk", "checkIfNFCLauncher: nfc_unsupport_data.");
        } else {
            Log.e("FanjiSdk", "checkIfNFCLauncher: action is not ACTION_NDEF_DISCOVERED." + action);
        }
        Log.d("FanjiSdk", "theNfcUrl:" + theNfcUrl);

        return theNfcUrl;
    }

    /**
     * Builds {"nfcType":type,"nfcData":data}. In org.json, putting a null value removes the key,
     * so a missing query parameter leaves its key out.
     */
    private static String toJson(String type, String data) {
        Log.d("FanjiSdk", "nfcData = " + data);
        String jsonParam = "";
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("nfcType", type);
            jsonObj.put("nfcData", data);
            jsonParam = jsonObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("FanjiSdk", "toJson:jsonParam=" + jsonParam);

        return jsonParam;
    }


    /**
     * Null or empty input gives "" without parsing.
     */
    public static String parseNfcUrl(String nfcUrl) {
        String nfcParam = "";
        if (!TextUtils.isEmpty(nfcUrl)) {
            try {

                Uri uri = Uri.parse(nfcUrl);
                String data = uri.getQueryParameter("data");
                String type = uri.getQueryParameter("type");
                nfcParam = toJson(type, data);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        Log.d("FanjiSdk", "parseNfcUrl: nfcParam =" + nfcParam);

        return nfcParam;
    }

    /**
     * Null or empty input gives "", but a URL with no data parameter gives null from
     * getQueryParameter. NfcManager's TextUtils.isEmpty check treats both as NFC_DATA_EMPTY.
     */
    public static String getNfcData(String nfcUrl) {
        String data = "";
        if (!TextUtils.isEmpty(nfcUrl)) {
            try {

                Uri uri = Uri.parse(nfcUrl);
                data = uri.getQueryParameter("data");

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        Log.d("FanjiSdk", "getNfcData: nfcParam =" + data);

        return data;
    }
}
