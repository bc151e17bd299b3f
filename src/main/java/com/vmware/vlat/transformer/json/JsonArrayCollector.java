/*
 * Stream collector that adds each JsonElement to a new gson JsonArray and returns that array
 * itself, so stream.collect(new JsonArrayCollector<>()) yields a JsonArray directly.
 */
package com.vmware.vlat.transformer.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.BinaryOperator;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collector;

/**
 * Collects JSON elements into a gson JsonArray.
 */
public class JsonArrayCollector<T extends JsonElement> implements Collector<T, JsonArray, JsonArray> {

    @Override
    public Supplier<JsonArray> supplier() {
        return JsonArray::new;
    }

    @Override
    public BiConsumer<JsonArray, T> accumulator() {
        return JsonArray::add;
    }

    @Override
    public BinaryOperator<JsonArray> combiner() {
        // For parallel streams the right part is appended after the left, which keeps encounter
        // order; left is reused as the result.
        return (left, right) -> {
            left.addAll(right);
            return left;
        };
    }

    @Override
    public Function<JsonArray, JsonArray> finisher() {
        return Function.identity();
    }

    @Override
    public Set<Characteristics> characteristics() {
        // IDENTITY_FINISH lets the stream skip the finisher. The collector is neither CONCURRENT
        // nor UNORDERED, so element order is kept.
        return Collections.unmodifiableSet(EnumSet.of(Characteristics.IDENTITY_FINISH));
    }
}
