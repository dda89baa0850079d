/*
 * A TransitionSet that, once constructed, plays three child transitions in turn: fade out, animate
 * bounds changes, then fade in.
 */
package app.transition;

import androidx.transition.ChangeBounds;
import androidx.transition.Fade;
import androidx.transition.TransitionSet;

public class TransitionChain extends TransitionSet {
    /**
     * Default constructor
     */
    public TransitionChain() {
        configure();
    }

    private void configure() {
        // play the transitions one after another
        setOrdering(1);
        addTransition(new Fade(Fade.OUT)).addTransition(new ChangeBounds()).addTransition(new Fade(Fade.IN));
    }
}
