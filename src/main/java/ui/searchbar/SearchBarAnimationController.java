/*
 * Holds the listener sets, an enabled flag and the show and hide animators for a search bar;
 * resetSearchBar puts the bar back into a state with its center view hidden. The sets are
 * LinkedHashSets, so listeners keep their insertion order.
 */
package ui.searchbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.google.android.material.search.SearchBar;

import java.util.LinkedHashSet;
import java.util.Set;

import widget.Resettable;

public class SearchBarAnimationController {
    public final Set<Object> pendingListeners = new LinkedHashSet();
    public final Set<AnimatorListenerAdapter> startListeners = new LinkedHashSet();
    public final Set<AnimatorListenerAdapter> endListeners = new LinkedHashSet();
    public boolean enabled = true;
    public Animator currentAnimator = null;
    public Animator hideAnimator;
    public Animator showAnimator;

    public SearchBarAnimationController() {
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Ends any show or hide animator first, which jumps it to its final values and fires its end
     * callbacks, so they cannot overwrite the changes made next. It then resets the center view if
     * that view is Resettable and sets its alpha to 0. A null center view is skipped.
     */
    public void resetSearchBar(SearchBar searchBar) {
        if (this.hideAnimator != null) {
            this.hideAnimator.end();
        }

        if (this.showAnimator != null) {
            this.showAnimator.end();
        }

        View centerView = searchBar.getCenterView();
        if (centerView instanceof Resettable) {
            ((Resettable)centerView).reset();
        }

        if (centerView != null) {
            centerView.setAlpha(0.0F);
        }

    }
}
