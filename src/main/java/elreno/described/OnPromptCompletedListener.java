package elreno.described;

/**
 * Told whether at least one response of a screen prompt is selected.
 */
public interface OnPromptCompletedListener {
    void onPromptCompleted(boolean isComplete);
}
