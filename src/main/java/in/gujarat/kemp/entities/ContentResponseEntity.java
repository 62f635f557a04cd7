/*
 * Holds one parsed page of content: a list of feeds, a list of topics and three paging strings,
 * along with the status and message kept by BaseResponseEntity. parse fills it from a JSON string.
 * It copies status and message first through parseBaseResponse. Only when that status equals
 * "true" in any letter case does it read the "data" and "topics" arrays through Gson and then the
 * paging fields. Every exception is caught and printed, so the caller receives whatever was set
 * before the failure. Null or empty input returns a fresh entity with its defaults.
 */
package in.gujarat.kemp.entities;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContentResponseEntity extends BaseResponseEntity {

    /**
     * Both lists start empty and are replaced only by a non-empty array, so callers get an empty
     * list rather than null when an array has no elements.
     */
    List<TopicEntity> topicEntities = new ArrayList<>();
    List<FeedEntity> feedEntities = new ArrayList<>();

    /**
     * Defaults hold only until a successful parse, which overwrites all three with optString
     * results.
     */
    private String nextPage = "0";
    private String totalRecords = "";
    private String date = "";


    public static ContentResponseEntity parse(String json) {
        ContentResponseEntity responseEntity = new ContentResponseEntity();
        if ((json != null && json.length() > 0)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                {
                    responseEntity = new ContentResponseEntity();
                    BaseResponseEntity baseResponseEntity = parseBaseResponse(jsonObject.toString());
                    responseEntity.setResponseMessage(baseResponseEntity.getResponseMessage());
                    responseEntity.setResponseStatus(baseResponseEntity.getResponseStatus());
                    if (baseResponseEntity.getResponseStatus().equalsIgnoreCase("true")) {

                        // getJSONArray throws JSONException when "data" is missing or is not an
                        // array. The catch then leaves feeds, topics and paging fields at their
                        // defaults, while status and message are already set.
                        JSONArray jsonFeedArray = jsonObject.getJSONArray("data");
                        if (jsonFeedArray != null) {
                            if (jsonFeedArray.length() > 0) {
                                // The anonymous TypeToken subclass keeps the generic element type,
                                // which erasure would otherwise drop, so Gson builds FeedEntity
                                // objects and not plain maps.
                                Type feedListType = new TypeToken<List<FeedEntity>>() {
                                }.getType();
                                // The org.json array is turned back into text because Gson reads
                                // JSON strings, not org.json objects; Gson then maps each
                                // element's keys onto FeedEntity fields.
                                responseEntity.setFeedEntities(new GsonBuilder().create().fromJson(jsonFeedArray.toString(), feedListType));
                            }
                        }


                        JSONArray jsonTopicArray = jsonObject.getJSONArray("topics");
                        if (jsonTopicArray != null) {
                            if (jsonTopicArray.length() > 0) {
                                Type topicListType = new TypeToken<List<TopicEntity>>() {
                                }.getType();
                                responseEntity.setTopicEntities(new GsonBuilder().create().fromJson(jsonTopicArray.toString(), topicListType));
                            }
                        }
                        // optString gives "" for an absent key, so a reply without "next-page"
                        // turns the default "0" into "".
                        responseEntity.setNextPage(jsonObject.optString("next-page"));
                        responseEntity.setDate(jsonObject.optString("date"));
                        responseEntity.setTotalRecords(jsonObject.optString("total-records"));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return responseEntity;
    }

    public String getNextPage() {
        return nextPage;
    }

    public void setNextPage(String nextPage) {
        this.nextPage = nextPage;
    }

    public String getTotalRecords() {
        return totalRecords;
    }

    public void setTotalRecords(String totalRecords) {
        this.totalRecords = totalRecords;
    }


    public List<TopicEntity> getTopicEntities() {
        return topicEntities;
    }

    public void setTopicEntities(List<TopicEntity> topicEntities) {
        this.topicEntities = topicEntities;
    }

    public List<FeedEntity> getFeedEntities() {
        return feedEntities;
    }

    public void setFeedEntities(List<FeedEntity> feedEntities) {
        this.feedEntities = feedEntities;
    }


    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
