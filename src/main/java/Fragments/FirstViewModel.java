/*
 * An empty ViewModel with no state, obtained by FindFragment in onActivityCreated.
 */
package Fragments;

import androidx.lifecycle.ViewModel;

public class FirstViewModel  extends ViewModel {
}
