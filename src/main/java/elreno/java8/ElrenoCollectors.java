package elreno.java8;

import android.os.Bundle;

import java.util.function.Function;
import java.util.stream.Collector;

public class ElrenoCollectors {

    /**
     * Collects the items into a Bundle of strings, one putString per item; a later item with the
     * same key replaces the earlier one.
     */
    public static <T> Collector<T, Bundle, Bundle> ofBundle(Function<? super T, ? extends String> keyMapper,
                                                            Function<? super T, ? extends String> valueMapper) {
        return Collector.of(Bundle::new,
                (bundle, item) -> bundle.putString(keyMapper.apply(item), valueMapper.apply(item)),
                (left, right) -> {
                    left.putAll(right);
                    return left;
                },
                Collector.Characteristics.IDENTITY_FINISH);
    }
}
