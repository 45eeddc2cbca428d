/*
 * Renders one subtitle command as a single line of text on a coloured strip, either scrolling
 * right to left or centred and still. setCommand runs three steps in order. parseCommand turns the
 * raw strings into size, colours, position and speed, and also sets padding. buildLayouts lays out
 * a fill copy and a black outline copy of the text. updateLayout then places the strip and resets
 * the scroll start. The prepared flag keeps draw from using half-built layouts, and setSize reruns
 * the same steps for the stored command.
 */
package com.welbefen.kit.meetkit.xylink.danmaku;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

public class TextDanmaku implements Danmaku {

    // 行为: "push"
    private String type;
    // 消息内容: "内容"
    private String text;
    // 字幕位置: "top","middle","bottom"
    private int align;
    // 滚动: (1:滚动,0:不滚动)
    private boolean scrolling = false;
    //字号: "1.small(小 17sp)  2.middle(中 21sp, 默认)  3.big(大 25sp)"
    private int textSize;
    //字幕背景: 默认
    private int backgroundColor;
    //字幕字体颜色: 默认"#FFFFFF"
    private int textColor;
    // 字幕滚动速度: 滚动时为 1.low(慢) 2.middle(中) 3.high(快)
    private int speed;
    private int padding = 21;
    private StaticLayout fillLayout;
    private StaticLayout strokeLayout;
    /**
     * Left edge of the text in pixels. It starts at viewWidth, just past the right side, and drops
     * by speed on each scrolling frame.
     */
    private float currentX;
    private float baseY;
    private int viewWidth;
    private int viewHeight;
    private float textWidth;
    private float textHeight;
    private DanmakuCommand command;
    private Paint fillPaint = new Paint();
    private Rect bounds = new Rect();
    private TextPaint fillTextPaint = new TextPaint();
    private TextPaint strokeTextPaint = new TextPaint();
    private boolean prepared = false;
    private boolean hasStroke = false;
    private Context context;

    TextDanmaku(Context context) {
        this.context = context;
    }

    /**
     * Needs textHeight from buildLayouts and padding from parseTextSize, so it runs last. baseY is
     * the top of the text: middle alignment with viewHeight 200 and textHeight 30 gives 85. With
     * padding 22, the full-width strip then runs from 63 to 137.
     */
    private void updateLayout() {
        currentX = viewWidth; // 初始位置为屏幕的最右方
        if (align == 0) {
            // 如果是 top 对齐，则基线为 padding
            baseY = padding;
        } else if (align == 1) {
            // 如果是 middle 对齐，则基线在中间
            baseY = (viewHeight - textHeight) / 2;
        } else {
            //如果是 bottom 对齐，则基线在 bottom 上方为padding位置
            baseY = viewHeight - padding - textHeight;
        }
        bounds.left = 0;
        bounds.right = viewWidth;
        bounds.top = (int) (baseY - padding);
        bounds.bottom = (int) (baseY + textHeight + padding);

    }

    /**
     * Rounds dp to pixels, so 11 dp at density 2.0 gives 22. Without a context it multiplies by 2.
     */
    private int dpToPx(Context context, float dip) {
        if (context == null) {
            return (int) dip * 2;
        }
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dip * scale + 0.5f);
    }

    /**
     * top is negative, so descent minus top spans the tallest ascent to the lowest descent; 2
     * pixels are then added.
     */
    private static int measureLineHeight(TextPaint textPaint) {
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        return (int) Math.ceil(metrics.descent - metrics.top) + 2;
    }

    private void parseCommand(DanmakuCommand command) {

        type = TextUtils.isEmpty(command.getAction()) ? "push" : command.getAction();

        text = sanitizeText(command.getContent());

        align = parseLocation(TextUtils.isEmpty(command.getLocation()) ? "top" : command.getLocation());

        scrolling = "1".equals(command.getScroll());

        textSize = parseTextSize(TextUtils.isEmpty(command.getFontSize()) ? "middle" : command.getFontSize());

        textColor = parseColor(TextUtils.isEmpty(command.getFontRGB()) ? "#FFFFFF" : command.getFontRGB());

        speed = parseSpeed(TextUtils.isEmpty(command.getScrollSpeed()) ? "middle" : command.getScrollSpeed());

        // Without an alpha the strip is fully transparent.
        int alpha = parseAlpha(TextUtils.isEmpty(command.getBackgroundAlpha()) ? "0" : command.getBackgroundAlpha());

        hasStroke = TextUtils.isEmpty(command.getBackgroundRGB());

        // Puts the alpha in the top byte and keeps the colour's RGB bits, so alpha 127 with
        // "#FF0000" gives 0x7FFF0000.
        backgroundColor = (alpha << 24) + (parseColor(TextUtils.isEmpty(command.getBackgroundRGB()) ? "#FFFFFF" : command.getBackgroundRGB()) & 0xFFFFFF);
    }

    private int parseAlpha(String backgroundAlpha) {
        int alpha;
        try {
            // Truncates, so 50 gives 127 and 100 gives 255. A non-numeric string falls back to
            // 255, which is opaque.
            alpha = (int) (Integer.valueOf(backgroundAlpha) * 1.0f / 100f * 255);
        } catch (Exception e) {
            e.printStackTrace();
            alpha = 255;
        }
        return alpha;
    }

    private String sanitizeText(String content) {
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        // The regex \n matches the newline character, so multi-line content is drawn as one line.
        return content.replaceAll("\\n", " ");
    }

    /**
     * Returns the text size in pixels and sets padding as a side effect. For example, big at scale
     * 2 gives 50 px text with 24 px padding.
     */
    private int parseTextSize(String fontSize) {
        switch (fontSize) {
            case "small":
                padding = dpToPx(context, 10);
                return spToPx(context, 17);
            case "big":
                padding = dpToPx(context, 12);
                return spToPx(context, 25);
            case "middle":
            default:
                padding = dpToPx(context, 11);
                return spToPx(context, 21);
        }
    }

    private int parseLocation(String location) {
        int align = 0;
        switch (location) {
            case "middle":
                align = 1;
                break;
            case "top":
                align = 0;
                break;
            case "bottom":
                align = 2;
                break;
            default:
                break;
        }
        return align;
    }

    /**
     * A string that Color.parseColor rejects yields opaque black instead of an exception.
     */
    private int parseColor(String black) {
        int parseColor;
        try {
            parseColor = Color.parseColor(black);
        } catch (Exception e) {
            e.printStackTrace();
            parseColor = Color.rgb(0, 0, 0);
        }
        return parseColor;
    }

    private int parseSpeed(String speed) {
        int speedNum = 3;
        switch (speed) {
            case "low":
                speedNum = 1;
                break;
            case "middle":
                speedNum = 3;
                break;
            case "high":
                speedNum = 5;
                break;
            default:
                break;
        }
        return speedNum;
    }

    /**
     * Each layout is the text's desired width plus one pixel, so it fits the whole text on one
     * line. The stroke paint draws a 3 px black outline. Still text also passes viewWidth as the
     * width for end ellipsizing.
     */
    private void buildLayouts() {
        fillTextPaint.setAntiAlias(true);
        fillTextPaint.setColor(textColor);
        fillTextPaint.setTextSize(textSize);
        textHeight = measureLineHeight(fillTextPaint);

        strokeTextPaint.setAntiAlias(true);
        strokeTextPaint.setColor(Color.BLACK);
        strokeTextPaint.setTextSize(textSize);
        strokeTextPaint.setStyle(Paint.Style.STROKE);
        strokeTextPaint.setStrokeWidth(3);

        if (scrolling && speed > 0) {
            fillLayout = new StaticLayout(text,
                    fillTextPaint,
                    ((int) Layout.getDesiredWidth(text, 0, text.length(),
                            fillTextPaint)) + 1,
                    Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false
            );

            strokeLayout = new StaticLayout(text,
                    strokeTextPaint, ((int) Layout.getDesiredWidth(text, 0, text.length(),
                    strokeTextPaint)) + 1,
                    Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false
            );

        } else {
            fillLayout = new StaticLayout(text, 0, text.length(),
                    fillTextPaint, ((int) Layout.getDesiredWidth(text, 0, text.length(),
                    fillTextPaint)) + 1,
                    Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false,
                    TextUtils.TruncateAt.END, viewWidth
            );

            strokeLayout = new StaticLayout(text, 0, text.length(),
                    strokeTextPaint, ((int) Layout.getDesiredWidth(text, 0, text.length(),
                    strokeTextPaint)) + 1,
                    Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false,
                    TextUtils.TruncateAt.END, viewWidth
            );
        }
        // Taken from the fill layout, so the outline's extra width is not counted.
        textWidth = fillLayout.getWidth();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(backgroundColor);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Works like dpToPx but uses scaledDensity, so the user's font-scale setting also affects the
     * size.
     */
    public static int spToPx(Context context, float sp) {
        if (context == null) {
            return (int) sp * 2;
        }
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * scale + 0.5f);
    }

    @Override
    public void setCommand(DanmakuCommand command) {
        // A null command, as when setSize runs before any command, leaves everything unchanged.
        if (command == null) {
            return;
        }
        prepared = false;
        this.command = command;
        parseCommand(command);
        buildLayouts();
        updateLayout();
        prepared = true;
    }

    @Override
    public boolean isFinished() {
        // True once the text's right edge has passed the view's left edge, that is, when currentX
        // < -textWidth.
        return (currentX < 0 && Math.abs(currentX) > textWidth);
    }

    @Override
    public void setSize(int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
        setCommand(command);
    }


    @Override
    public void draw(Canvas canvas) {
        if (!prepared) {
            return;
        }
        // Order matters: the strip is drawn first, then the outline, then the fill on top of it.
        canvas.drawRect(bounds, fillPaint);
        if (scrolling && speed > 0) {
            canvas.save();
            canvas.translate(currentX, baseY);
            if (hasStroke) {
                strokeLayout.draw(canvas);
            }
            fillLayout.draw(canvas);
            canvas.restore();
            // With viewWidth 1080, textWidth 300 and speed 3, one pass takes (1080 + 300) / 3 =
            // 460 frames before restarting at the right edge.
            currentX -= speed;
            if (currentX < -textWidth) {
                currentX = viewWidth;
            }
        } else {
            canvas.save();
            // Still text is centred, or pinned to the left edge when it is wider than the view.
            currentX = textWidth > viewWidth ? 0 : (viewWidth - textWidth) / 2;
            canvas.translate(currentX, baseY);
            if (hasStroke) {
                strokeLayout.draw(canvas);
            }
            fillLayout.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public float getHeight() {
        return textHeight;
    }

    @Override
    public float getWidth() {
        return textWidth;
    }

    @Override
    public void release() {

    }
}
