/*
 * Reads animated point values from a JSON stream. parseKeyframes turns either an array of
 * keyframes or one bare value into a KeyframeList. parseSplitPosition reads a position object that
 * holds either such a list under "k" or separate float tracks under "x" and "y". Each call
 * consumes exactly one JSON value and passes the composition on to the inner parsers.
 */
package unnamed;

import android.graphics.PointF;
import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AnimationParsers {
    private AnimationParsers() {}

    public static KeyframeList parseKeyframes(JsonReader reader, com.airbnb.lottie.f composition) throws IOException {
        final List<Keyframe<PointF>> keyframes = new ArrayList<>();

        // Either an array of keyframes or a single static value
        if (reader.peek() == JsonToken.BEGIN_ARRAY) {
            reader.beginArray();
            while (reader.hasNext()) {
                keyframes.add(KeyframeParser.parse(reader, composition));
            }
            reader.endArray();
            // Runs only for the array form; a single static value becomes one keyframe without
            // this pass.
            KeyframeUtils.postProcess(keyframes);
        } else {
            keyframes.add(
                    new Keyframe<>(ValueParser.parse(reader, ValueParserFactory.pointParser())));
        }
        return new KeyframeList(keyframes);
    }

    static AnimatableValue<PointF, PointF> parseSplitPosition(JsonReader reader, com.airbnb.lottie.f composition)
            throws IOException {
        KeyframeList result = null;
        AnimatableFloatValue pxlist = null;
        AnimatableFloatValue pylist = null;

        boolean hasExpression = false;
        reader.beginObject();
        // Stops at the closing brace rather than checking hasNext; unknown keys are skipped, so
        // every iteration advances the reader.
        while (reader.peek() != JsonToken.END_OBJECT) {
            switch (reader.nextName()) {
                case "k":
                    result = AnimationParsers.parseKeyframes(reader, composition);
                    break;
                case "x":
                    // A string where a number belongs marks an expression: it is skipped and only
                    // flagged, which leaves that axis null. The flag is reported once after the
                    // object, however many axes held one.
                    if (reader.peek() == JsonToken.STRING) {
                        reader.skipValue();
                        hasExpression = true;
                    } else {
                        pxlist = ValueParsers.parseFloat(reader, composition);
                    }
                    break;
                case "y":
                    if (reader.peek() == JsonToken.STRING) {
                        reader.skipValue();
                        hasExpression = true;
                    } else {
                        pylist = ValueParsers.parseFloat(reader, composition);
                    }
                    break;
                default:
                    reader.skipValue();
            }
        }
        reader.endObject();
        if (hasExpression) {
            composition.a("Lottie doesn't support expressions.");
        }

        // A "k" list wins over "x" and "y" when both appear. Otherwise the split value gets
        // whichever axes were numeric, so {"x":"...","y":5} yields a null x and a parsed y.
        if (result != null) {
            return result;
        } else {
            return new PositionAnimatableValue(pxlist, pylist);
        }
    }
}
