package elreno.view;

/**
 * A view that shows the item it is given.
 */
public interface UpdatableView<T> {
    void update(T data);
}
