/*
 * Callback contract that DirectoryFragment requires its host activity to implement.
 */
package obvivio.savefrom.savemp4music.FragListners;

public interface IFragListner{
        void onFragmentChangeListner(String fragmentName);
}
