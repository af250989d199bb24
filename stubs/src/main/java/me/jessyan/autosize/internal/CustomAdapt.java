// Replacement for AndroidAutoSize (JessYanCoding), which no registry here serves: the marker an activity implements
// to be scaled by its own design size. There is no AutoSize engine here (every screen keeps the system density),
// and no caller gives a design size, so the marker carries no members.
package me.jessyan.autosize.internal;

/**
 * AndroidAutoSize's CustomAdapt declares isBaseOnWidth and getSizeInDp to give the design size,
 * but this stub declares neither, so an implementer gives no size.
 */
public interface CustomAdapt {
}
