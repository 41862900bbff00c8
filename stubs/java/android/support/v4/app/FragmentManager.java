/*
 * Stand-in for the type of the Android support library's FragmentManager (support-v4, which no
 * package registry serves). VK's VKShareDialogBuilder names it in a show(...) overload that the code
 * does not call; javac needs the type to pick the android.app.FragmentManager overload it does call.
 */
package android.support.v4.app;

public abstract class FragmentManager {
}
