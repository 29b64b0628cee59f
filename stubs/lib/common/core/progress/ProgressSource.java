// Stand-in for lib.common.core.progress.ProgressSource from an outside library that no registry
// serves: something whose progress can be read as a percentage.
package lib.common.core.progress;

public interface ProgressSource {
    /** Progress so far, 0 to 100. */
    int getPercent();
}
