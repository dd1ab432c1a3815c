/*
 * Pairs the edit data read from the "post" key as TPostEdit with a TThread from "thread", adding
 * both to the TStatusWrapper fields.
 */
package soldelia.forum.dto;

public class TPostEditWrapper extends TStatusWrapper {
    private TPostEdit post;
    private TThread thread;

    public TPostEdit getPost() {
        return post;
    }

    public TThread getThread() {
        return thread;
    }

    public void setPost(TPostEdit post) {
        this.post = post;
    }

    public void setThread(TThread thread) {
        this.thread = thread;
    }
}
