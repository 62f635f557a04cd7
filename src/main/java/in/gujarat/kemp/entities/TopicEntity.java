package in.gujarat.kemp.entities;

/**
 * One topic of the contents reply, filled by Gson from its "topics" array. Id "0" stands for all
 * topics.
 */
public class TopicEntity {

    private String id = "";
    private String name = "";

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
