// Replacement for AndroidAutoSize (JessYanCoding), which no registry here serves: the marker an activity implements
// to keep the system density instead of AutoSize's. There is no AutoSize engine here, so every screen keeps the
// system density and the marker only records the intent.
package me.jessyan.autosize.internal;

public interface CancelAdapt {
}
