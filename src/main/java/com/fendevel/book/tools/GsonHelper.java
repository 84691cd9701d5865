/*
 * Parses the server's JSON replies into QTResultData objects holding a state, a description, a
 * payload and, for book pages, a total count. Each parser reads the top-level fields with org.json
 * and hands the payload text to Gson for typed conversion. None of them throws: any parse error is
 * printed, and the fields read so far are still stored, with defaults for the rest.
 */
package com.fendevel.book.tools;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fendevel.book.entity.QTBanner;
import com.fendevel.book.entity.QTBook;
import com.fendevel.book.entity.QTBookCategory;
import com.fendevel.book.entity.QTResultData;
import com.fendevel.book.entity.QTSong;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

public class GsonHelper {

    /**
     * Category payload is nested as data.bookCategoryList. For
     * {"state":1,"description":"ok","data":{"bookCategoryList":[...]}} the result has state 1 and
     * the parsed list.
     */
    public static QTResultData<List<QTBookCategory>> json2BookCategories(String jsonStr){
        QTResultData<List<QTBookCategory>> responseObject = new QTResultData<>();
        // Defaults kept if a field is missing, null or never reached: state -1 marks failure to
        // callers that test for 1.
        int state = -1;
        String desc = "";
        List<QTBookCategory> data = null;
        try {
            JSONObject jsonO = new JSONObject(jsonStr);
            // isNull is true both for a missing key and for an explicit JSON null.
            if (!jsonO.isNull("state")) {
                state = jsonO.getInt("state");
            }

            if (!jsonO.isNull("description")) {
                desc = jsonO.getString("description");
            }

            if (!jsonO.isNull("data")) {
                // If "data" is not an object, getJSONObject throws and the catch leaves data null
                // while keeping any state already read.
                JSONObject childData = jsonO.getJSONObject("data");
                if (!childData.isNull("bookCategoryList")) {
                    Gson gson = new Gson();
                    Type gsonType = new TypeToken<List<QTBookCategory>>(){}.getType();
                    // getString on an array value returns its JSON text, which Gson then reparses
                    // into the typed list.
                    data = gson.fromJson(childData.getString("bookCategoryList"), gsonType);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            // Setting the fields in finally means a partial result is returned. For example, a
            // reply with state 1 but a malformed list gives state 1 with null data, so callers
            // that check only the state must still handle a null list.
            responseObject.setState(state);
            responseObject.setDescription(desc);
            responseObject.setData(data);
        }
        return responseObject;
    }

    /**
     * Same pattern for a page of books under data.pressBookList, plus data.totalCount, which stays
     * 0 when absent.
     */
    public static QTResultData<List<QTBook>> json2CartoonBooks(String jsonStr){
        QTResultData<List<QTBook>> responseObject = new QTResultData<>();
        int state = -1;
        String desc = "";
        List<QTBook> data = null;
        int totalCount = 0;
        try {
            JSONObject jsonO = new JSONObject(jsonStr);
            if (!jsonO.isNull("state")) {
                state = jsonO.getInt("state");
            }

            if (!jsonO.isNull("description")) {
                desc = jsonO.getString("description");
            }

            if (!jsonO.isNull("data")) {
                JSONObject childData = jsonO.getJSONObject("data");

                if(!childData.isNull("totalCount")){
                    totalCount = childData.getInt("totalCount");
                }

                if (!childData.isNull("pressBookList")) {
                    Gson gson = new Gson();
                    Type gsonType = new TypeToken<List<QTBook>>(){}.getType();
                    data = gson.fromJson(childData.getString("pressBookList"), gsonType);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            responseObject.setState(state);
            responseObject.setDescription(desc);
            responseObject.setData(data);
            responseObject.setTotalCount(totalCount);
        }
        return responseObject;
    }

    /**
     * Unlike the category and book parsers, the song list is the "data" value itself, not nested
     * in an inner object.
     */
    public static QTResultData<List<QTSong>> json2Songs(String jsonStr) {

        QTResultData<List<QTSong>> resultData = new QTResultData<>();
        int state = -1;
        // Default description is a parse-error message rather than empty, so an unparseable reply
        // still carries text for display.
        String desc = "json解析异常";
        List<QTSong> songs = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            if (!jsonObject.isNull("state"))
                state = jsonObject.getInt("state");
            if (!jsonObject.isNull("description"))
                desc = jsonObject.getString("description");
            if (!jsonObject.isNull("data")) {
                Gson gson = new Gson();
                Type gsonType = new TypeToken<List<QTSong>>(){}.getType();
                songs = gson.fromJson(jsonObject.getString("data"), gsonType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            resultData.setState(state);
            resultData.setDescription(desc);
            resultData.setData(songs);
        }
        return resultData;
    }

    /**
     * Single-song variant: "data" is converted into one QTSong object, not a list.
     */
    public static QTResultData<QTSong> json2Song(String json){
        QTResultData<QTSong> responseObject = new QTResultData<>();
        int state = -1;
        String info = "";
        QTSong data = null;
        try{
            JSONObject jsonO = new JSONObject(json);
            if (!jsonO.isNull("state")) {
                state = jsonO.getInt("state");
            }

            if (!jsonO.isNull("description")) {
                info = jsonO.getString("description");
            }

            if (!jsonO.isNull("data")) {
                Gson gson = new Gson();
                Type gsonType = new TypeToken<QTSong>(){}.getType();
                data = gson.fromJson(jsonO.getString("data"), gsonType);
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            responseObject.setState(state);
            responseObject.setDescription(info);
            responseObject.setData(data);
        }

        return responseObject;
    }

    public static QTResultData<List<QTBanner>> json2BannerList(String json) {
        // Created before the try, so the Gson instance exists even when parsing the JSON text
        // fails.
        Gson gson = new Gson();
        QTResultData<List<QTBanner>> responseObject = new QTResultData<>();
        int state = -1;
        String info = "json解析异常";
        List<QTBanner> data = null;
        try {
            JSONObject jsonO = new JSONObject(json);
            if (!jsonO.isNull("state"))
                state = jsonO.getInt("state");
            if (!jsonO.isNull("description"))
                info = jsonO.getString("description");
            if (!jsonO.isNull("data")) {
                Type gsonType = new TypeToken<List<QTBanner>>(){}.getType();
                data = gson.fromJson(jsonO.getString("data"), gsonType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            responseObject.setState(state);
            responseObject.setDescription(info);
            responseObject.setData(data);
        }
        return responseObject;
    }
}
