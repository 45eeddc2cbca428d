/*
 * Builds a rectangle shape model from the fields of a JSON object whose opening brace the caller
 * has already consumed. Each known key goes to its own parser, every other key is skipped, and the
 * closing brace is left to the caller.
 */
package unnamed;

import android.graphics.PointF;
import android.util.JsonReader;

import java.io.IOException;

class RectangleShapeParser {

    private RectangleShapeParser() {}

    static com.airbnb.lottie.model.content.f parseRectangle(
            JsonReader reader, com.airbnb.lottie.f composition) throws IOException {
        String name = null;
        AnimatableValue<PointF, PointF> position = null;
        PointKeyframeAnimation size = null;
        AnimatableFloatValue roundedness = null;

        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "nm":
                    name = reader.nextString();
                    break;
                case "p":
                    // Position comes back either as keyframes or as split x and y values.
                    position = AnimationParsers.parseSplitPosition(reader, composition);
                    break;
                case "s":
                    size = ValueParsers.parsePoint(reader, composition);
                    break;
                case "r":
                    roundedness = ValueParsers.parseFloat(reader, composition);
                    break;
                default:
                    reader.skipValue();
            }
        }

        // Fields absent from the JSON reach the constructor as null.
        return new com.airbnb.lottie.model.content.f(name, position, size, roundedness);
    }
}
