/*
 * Abstract Task whose isDuplicateOf returns false, so TaskQueue keeps every instance by default.
 */
package s2;

public abstract class BaseTask implements Task {

    public BaseTask(String filename) {
    }

    @Override
    public boolean isDuplicateOf(Task task) {
        return false;
    }
}
