/*
 * Serializable bean that describes one tab: identity, priority, placement, display and start/end
 * values, plus a TContent body and a style string. It holds the values and does no parsing or
 * checking. Callers can build it empty and fill it through setters, or pass every value at once to
 * the nine-argument constructor. Java serialization of a tab with non-null content succeeds only
 * if that TContent object is itself serializable.
 */
package soldelia.forum.dto;

import java.io.Serializable;

public class TTab implements Serializable {
    /**
     * These seven strings start as "", so a tab built with the no-argument constructor returns
     * empty strings rather than null from their getters.
     */
    private String id = "";
    private String name = "";
    /**
     * Priority, start and end are kept as raw text, so any numeric or date ordering is up to the
     * caller.
     */
    private String priority = "";
    private String position = "";
    private String display = "";
    private String start = "";
    private String end = "";

    /**
     * Unlike the string fields above, content and style have no initializer and stay null until
     * set.
     */
    private TContent content;
    private String style;
    public TTab() {}

    public TContent getContent() {
        return content;
    }

    public String getDisplay() {
        return display;
    }

    public String getEnd() {
        return end;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPosition() {
        return position;
    }

    public String getPriority() {
        return priority;
    }

    public String getStart() {
        return start;
    }

    public String getStyle() {
        return style;
    }

    public void setContent(TContent content) {
        this.content = content;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    /**
     * Copies every argument as given, so passing null here replaces the "" defaults with null.
     */
    public TTab(String id, String name, String priority, String position, String display, String start, String end, TContent content, String style) {
        super();
        this.id = id;
        this.name = name;
        this.priority = priority;
        this.position = position;
        this.display = display;
        this.start = start;
        this.end = end;
        this.content = content;
        this.style = style;
    }



}
