/*
 * Three serializable holders of share data, one for each kind of item. The first holds a thread
 * with its title, description, thumbnail and post count. The second holds a forum given by fid,
 * and the third a bare URL with a title and description. Each is filled through its constructor
 * and read through getters, although the fields are public too. Being Serializable lets a holder
 * go into an Intent or Bundle; for that to work, a non-null navigation must itself be
 * Serializable.
 */
package soldelia.forum.app.sns;

import java.io.Serializable;

import soldelia.forum.dto.TNavigation;

/**
 * What can be shared to the social networks: a post (thread), a forum, or a plain URL. The share
 * tool reads these through setShareDataObj("post" / "fid" / "url", data).
 */
public class SNS {

    /**
     * Share data for one thread; style is the only field not set by the constructor and is changed
     * later through setStyle.
     */
    public static class ShareDataForPost implements Serializable {
        public String title;
        public String description;
        public String url;
        public String thumbUrl;
        public String tid;
        /**
         * The thread's post count as the caller supplies it; nothing here checks or changes it.
         */
        public int totalPosts;
        public TNavigation navigation;
        /**
         * Null for an ordinary thread; "stylepage" when shared from the style page.
         */
        public String style;

        public ShareDataForPost(String title, String description, String url, String thumbUrl,
                                String tid, int totalPosts, TNavigation navigation) {
            this.title = title;
            this.description = description;
            this.url = url;
            this.thumbUrl = thumbUrl;
            this.tid = tid;
            this.totalPosts = totalPosts;
            this.navigation = navigation;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getUrl() {
            return url;
        }

        public String getThumbUrl() {
            return thumbUrl;
        }

        public String getTid() {
            return tid;
        }

        public int getTotalPosts() {
            return totalPosts;
        }

        public TNavigation getNavigation() {
            return navigation;
        }

        public String getStyle() {
            return style;
        }

        public void setStyle(String style) {
            this.style = style;
        }
    }

    /**
     * Share data for a forum: fidName goes with fid and url, and there is no title, description or
     * thumbnail as in the other holders.
     */
    public static class ShareDataForFid implements Serializable {
        public String fidName;
        public String fid;
        public String url;
        public TNavigation navigation;

        public ShareDataForFid(String fidName, String fid, String url, TNavigation navigation) {
            this.fidName = fidName;
            this.fid = fid;
            this.url = url;
            this.navigation = navigation;
        }

        public String getFidName() {
            return fidName;
        }

        public String getFid() {
            return fid;
        }

        public String getUrl() {
            return url;
        }

        public TNavigation getNavigation() {
            return navigation;
        }
    }

    /**
     * Share data for a plain link; its description field is named desc, unlike description in
     * ShareDataForPost.
     */
    public static class ShareDataForURL implements Serializable {
        public String title;
        public String desc;
        public String url;
        public String thumbUrl;

        public ShareDataForURL(String title, String desc, String url, String thumbUrl) {
            this.title = title;
            this.desc = desc;
            this.url = url;
            this.thumbUrl = thumbUrl;
        }

        public String getTitle() {
            return title;
        }

        public String getDesc() {
            return desc;
        }

        public String getUrl() {
            return url;
        }

        public String getThumbUrl() {
            return thumbUrl;
        }
    }
}
