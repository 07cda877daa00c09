package Graphs;

import Base.AbstractSetupView;

import java.awt.Color;
import java.util.ArrayList;

/**
 * What a graph view asks: the request's tag=value pairs, its colours, the user's graph
 * appearance and the pointer mode.
 */
public class GraphSetupView extends AbstractSetupView {
    private ArrayList<String> tags = new ArrayList<>();
    private ArrayList<String> values = new ArrayList<>();

    public Color defaultBackground = null, defaultForeground = null;
    /** The user's appearance, laid over each answer; null = none. */
    public GraphXML graphSetup = null;
    public int stateMode = 0;

    public int getNumberOfParams() {
        return tags.size();
    }

    public String getTag(int i) {
        return tags.get(i);
    }

    public String getValue(int i) {
        return values.get(i);
    }

    public void addTagValue(String tag, String value) {
        tags.add(tag);
        values.add(value);
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = new ArrayList<>(tags);
    }

    public void setValues(ArrayList<String> values) {
        this.values = new ArrayList<>(values);
    }

    public void clear() {
        tags.clear();
        values.clear();
    }

    /** Removes every pair with that tag. */
    public void clearTag(String tag) {
        for (int i = tags.size() - 1; i >= 0; i--)
            if (tags.get(i).equals(tag)) {
                tags.remove(i);
                values.remove(i);
            }
    }

    public void setStateMode(int stateMode) {
        this.stateMode = stateMode;
    }

    public void setGraphSetup(GraphXML graphSetup) {
        this.graphSetup = graphSetup;
    }
}
