package command;

import java.util.Collections;
import java.util.List;

import r2.ErrorCallback;

/**
 * One device setting: name is the command header, and its query (name + "?") is answered with the
 * value given to apply. Children are read after the node itself.
 */
public class CommandNode {
    private final String name;
    private final ErrorCallback<String> handler;

    public CommandNode(String name, ErrorCallback<String> handler) {
        this.name = name;
        this.handler = handler;
    }

    public String getName() {
        return name;
    }

    public void apply(String value) {
        handler.accept(value);
    }

    public List<CommandNode> getChildren() {
        return Collections.emptyList();
    }
}
