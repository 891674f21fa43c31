package elreno.view.described;

/**
 * Told when the last item of a list is reached.
 */
public interface OnEndReachedListener {
    void onEndReached();
}
