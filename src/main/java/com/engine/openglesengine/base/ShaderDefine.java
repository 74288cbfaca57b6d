/*
 * Holds GLSL ES shader sources as Java string constants that the rendering code compiles into
 * programs: pass-through and animated vertex shaders, plus fragment shaders for sprites, video,
 * masks, blend modes, colour filters, distortion effects and page-turn transitions. The blend-mode
 * shaders are built at compile time by splicing the shared pieces BLEND_DEFINE, BLEND_FUNCTION and
 * BLEND_SAMPLE into their source. Most programs share the names aPosition, aTextureCoordinates,
 * vTextureCoordinates and uTextureUnit, and a vertex shader's varyings must match, by name and
 * type, those its paired fragment shader reads. The pieces are joined with no line breaks, so each
 * shader compiles as one long line, and a // comment placed inside one would silence everything
 * after it.
 */
package com.engine.openglesengine.base;

/**
 * Only constants, with no state and no methods, so the Java side can read any shader source
 * without creating an instance.
 */
public class ShaderDefine {
    /**
     * Uniform declarations that BLEND_SAMPLE reads. uColor.x scales the base colour, uColor.y
     * scales the blend sample, uColor.z is the rotation angle passed to sin and cos, and uColor.w
     * stretches the vertical axis around that rotation. maskInfo gives the blend layer's offset
     * (xy) and size (zw). zoomInfo.xy scales the lookup, zoomInfo.z selects a vertical flip, and
     * zoomInfo.w is the base weight. maskClip holds the blend rectangle as x..y horizontally and
     * z..w vertically. uColor is a vec4 here but a float in the sprite shaders, so the Java side
     * must set it with the matching call type.
     */
    public static final String BLEND_DEFINE =
            "uniform sampler2D uTextureBlend;" +
            "uniform vec4 uColor;" +
            "uniform vec4 maskInfo;" +
            "uniform vec4 zoomInfo;" +
            "uniform vec4 maskClip;";

    /**
     * Helper GLSL shared by the colour and saturation blends. getLum forms a weighted sum whose
     * weights add to 1.0, so grey stays unchanged. The three-argument min and max overload the
     * built-ins. getClipColor pulls the channels toward l, which lies between n and x, so that
     * none drops below 0 or rises above 1 while luminance is kept. For example, (1.2, 0.6, 0.3)
     * has l = 0.747 and x = 1.2, which gives r = 0.747 + 0.453·0.253/0.453 = 1.0, g ≈ 0.665 and b
     * ≈ 0.497. setLum shifts all three channels by the luminance difference before clipping.
     */
    public static final String BLEND_FUNCTION =
            "float getLum(vec3 color) {" +
            "    return 0.3 * color.r + 0.59 * color.g + 0.11 * color.b;" +
            "}" +
            "float min(float num1, float num2, float num3) {" +
            "    return min(min(num1, num2), num3);" +
            "}" +
            "float max(float num1, float num2, float num3) {" +
            "    return max(max(num1, num2), num3);" +
            "}" +
            "vec3 getClipColor(vec3 color) {" +
            "    float l = getLum(color);" +
            "    float n = min(color.r, color.g, color.b);" +
            "    float x = max(color.r, color.g, color.b);" +
            "    if (n < 0.0)" +
            "    {" +
            "        color.r = l + ( ((color.r - l) * l) / (l - n) );" +
            "        color.g = l + ( ((color.g - l) * l) / (l - n) );" +
            "        color.b = l + ( ((color.b - l) * l) / (l - n) );" +
            "    }" +
            "    if (x > 1.0)" +
            "    {" +
            "        color.r = l + ( ((color.r - l) * (1.0 - l)) / (x - l) );" +
            "        color.g = l + ( ((color.g - l) * (1.0 - l)) / (x - l) );" +
            "        color.b = l + ( ((color.b - l) * (1.0 - l)) / (x - l) );" +
            "    }" +
            "    return color;" +
            "}" +
            "vec3 setLum(vec3 color, float lum) {" +
            "    float d = lum - getLum(color);" +
            "    color.r = color.r + d;" +
            "    color.g = color.g + d;" +
            "    color.b = color.b + d;" +
            "    vec3 targetColor = getClipColor(color);" +
            "    return targetColor;" +
            "}";

    /**
     * Inlined at the top of main. It maps the fragment into blend-layer space. With zoomInfo.z = 0
     * the vertical term reduces to vTextureCoordinates.y, and with zoomInfo.z = 1 it becomes 1 −
     * y, which flips the layer. The uv is shifted by the clip origin, then rotated by uColor.z
     * about the clip-rectangle centre, with y divided and later multiplied by uColor.w. Samples
     * outside [0,1] become transparent. Outside the clip rectangle, or where the blend alpha is at
     * most 0, main writes the weighted base colour and returns. Otherwise weight runs from
     * zoomInfo.w up to 1: alpha 0.5 with w 0.2 gives 0.6.
     */
    public static final String BLEND_SAMPLE =
            "    vec4 baseColor = texture2D(uTextureUnit, vTextureCoordinates);" +
            "    vec2 uv = vec2((vTextureCoordinates.x - maskInfo.x) / maskInfo.z * zoomInfo.x, (zoomInfo.z + 2.0 * (0.5 - min(1.0, zoomInfo.z)) * vTextureCoordinates.y - maskInfo.y) / maskInfo.w * zoomInfo.y);" +
            "    uv = uv + vec2(maskClip.x, maskClip.z);" +
            "    vec2 center = vec2((maskClip.y + maskClip.x) * 0.5, (maskClip.w + maskClip.z) * 0.5);" +
            "    uv = uv - center;" +
            "    uv = vec2(uv.x, uv.y / uColor.w);" +
            "    vec2 uv1 = vec2(cos(uColor.z) * uv.x + sin(uColor.z) * uv.y, -sin(uColor.z) * uv.x + cos(uColor.z) * uv.y);" +
            "    uv1 = vec2(uv1.x, uv1.y * uColor.w);" +
            "    uv = uv1 + center;" +
            "    vec4 mixColor = texture2D(uTextureBlend, uv) * uColor.y;" +
            "    if (uv.x < 0.0 || uv.x > 1.0 || uv.y < 0.0 || uv.y > 1.0)" +
            "    {" +
            "        mixColor = vec4(0.0);" +
            "    }" +
            "    vec4 targetColor;" +
            "    float alpha = mixColor.a;" +
            "    if (uv.x < maskClip.x || uv.x > maskClip.y || uv.y < maskClip.z || uv.y > maskClip.w || alpha <= 0.0)" +
            "    {" +
            "        gl_FragColor = baseColor * uColor.x * zoomInfo.w;" +
            "        return;" +
            "    }" +
            "\t float weight = (1.0 - mixColor.a) * zoomInfo.w + mixColor.a;";

    /**
     * Default vertex stage. It leaves positions untransformed and forwards the texture
     * coordinates. It also copies the hueColorMat4 uniform into the vHueColorMat4 varying that
     * FRAGMENT_SHADER_HUE reads. The value is the same at every vertex, so interpolation hands
     * every fragment that same matrix. Any program using the hue fragment shader must be linked
     * with this vertex shader, or another one that writes vHueColorMat4.
     */
    final public static String VERTEX_SHADER =
            "attribute vec4 aPosition;" +
            "attribute vec2 aTextureCoordinates;" +
            "varying vec2 vTextureCoordinates;" +
            "uniform mat4 hueColorMat4;" +
            "varying mat4 vHueColorMat4;" +
            "void main(){" +
            "    vTextureCoordinates = aTextureCoordinates;" +
            "    vHueColorMat4 = hueColorMat4;" +
            "    gl_Position = aPosition;" +
            "}";

    /**
     * Pulses a quad toward a pivot. param.x is time, param.y is the period and param.z is the
     * depth. The amplitude goes from 1 down to 1 − param.z at mid-period and back to 1. For
     * example, with param.y = 2, param.x = 1 and param.z = 0.2, sin(π/2) = 1, so the amplitude is
     * 0.8. Because anchor.y is added before scaling and subtracted after, the pivot is (anchor.x,
     * −anchor.y) in clip space, not anchor itself. param.y must be non-zero, since both mod and
     * the division use it.
     */
    final public static String VERTEX_SHADER_SCALE =
            "attribute vec4 aPosition;" +
            "attribute vec2 aTextureCoordinates;" +
            "varying vec2 vTextureCoordinates;" +
            "uniform vec4 param;" +
            "uniform vec2 anchor;" +
            "const float PI = 3.1415926;" +
            "void main (void) {" +
            "    float time = mod(param.x, param.y);      " +
            "    float amplitude = 1.0 - param.z * abs(sin(time * (PI / param.y)));" +
            "    vec4 position = vec4(aPosition.x - anchor.x, aPosition.y + anchor.y, aPosition.zw);" +
            "    position = vec4(position.x * amplitude, position.y * amplitude, position.zw);" +
            "    gl_Position = vec4(position.x + anchor.x, position.y - anchor.y, position.zw);" +
            "    vTextureCoordinates = aTextureCoordinates;" +
            "}";

    /**
     * Pass-through vertex stage that flips the texture's vertical axis, so v = 0 samples row 1 and
     * v = 1 samples row 0. It suits textures whose rows are stored top-down.
     */
    final public static String VERTEX_SHADER_LIVE2D =
            "attribute vec4 aPosition;" +
            "attribute vec2 aTextureCoordinates;" +
            "varying vec2 vTextureCoordinates;" +
            "void main(){" +
            "    gl_Position = aPosition;" +
            "    vTextureCoordinates = aTextureCoordinates;" +
            "    vTextureCoordinates.y = 1.0 - vTextureCoordinates.y;" +
            "}";

    /**
     * Samples one 2D texture and multiplies all four channels, alpha included, by the scalar
     * uColor, so 0.5 halves both colour and coverage. uColor must be set as a single float here.
     */
    final public static String FRAGMENT_SHADER_SPRITE =
            "precision mediump float;" +
            "uniform sampler2D uTextureUnit;" +
            "uniform float uColor;" +
            "varying vec2 vTextureCoordinates;" +
            "void main(){" +
            "    vec4 texture = texture2D(uTextureUnit, vTextureCoordinates);" +
            "    gl_FragColor = texture * uColor;" +
            "}";

    /**
     * Same as the sprite shader but reads a samplerExternalOES, so the bound texture must use the
     * external-image target. The #extension line alone ends with \n, because GLSL preprocessor
     * directives must sit on a line of their own. The remaining text is joined without newlines
     * after it.
     */
    final public static String FRAGMENT_SHADER_VIDEO =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;" +
            "varying vec2 vTextureCoordinates;" +
            "uniform samplerExternalOES uTextureUnit;" +
            "uniform float uColor;" +
            "void main(){" +
            "    gl_FragColor = texture2D(uTextureUnit, vTextureCoordinates) * uColor;" +
            "}";

    /**
     * Converts three single-channel planes to RGB. Chroma is centred by subtracting 0.5, while
     * luma is used as sampled. GLSL's mat3 constructor fills columns, so the result is r = y +
     * 1.4075v, g = y − 0.3455u − 0.7169v and b = y + 1.779u. With u = v = 0.5 the chroma terms
     * vanish and the pixel is grey at y. Alpha is forced to 1 before everything is scaled by
     * uColor.
     */
    final public static String FRAGMENT_SHADER_VIDEO_YUV =
            "precision mediump float;" +
            "varying vec2 vTextureCoordinates;" +
            "uniform sampler2D tex_y;" +
            "uniform sampler2D tex_u;" +
            "uniform sampler2D tex_v;" +
            "uniform float uColor;" +
            "void main(){" +
            "    vec3 yuv;" +
            "    vec3 mrgb;" +
            "    yuv.x = texture2D(tex_y, vTextureCoordinates).r;" +
            "    yuv.y = texture2D(tex_u, vTextureCoordinates).r - 0.5;" +
            "    yuv.z = texture2D(tex_v, vTextureCoordinates).r - 0.5;" +
            "    mrgb = mat3( 1,       1,         1," +
            "                 0,       -0.3455,  1.779," +
            "                 1.4075,  -0.7169,  0) * yuv;" +
            "    gl_FragColor = vec4(mrgb.rgb, 1.0) * uColor;" +
            "}";

    /**
     * Fills geometry with the flat vec4 uColor. It reads no texture and no varying, so it can link
     * with any of the vertex shaders here.
     */
    final public static String FRAGMENT_SHADER_GRAPHIC =
            "precision mediump float;" +
            "uniform vec4 uColor;" +
            "void main(){" +
            "    gl_FragColor = uColor;" +
            "}";

    /**
     * Keeps gl_Position as given and also passes clipMatrix·aPosition as clipPos. The divide by w
     * is left to the fragment stage, because clipPos is interpolated before the division, which
     * keeps the projected lookup correct across the triangle. The v coordinate is flipped as in
     * the Live2D vertex shader. This supplies the clipPos varying that
     * FRAGMENT_SHADER_SRC_MASK_PREMULTIPLIED_ALPHA reads.
     */
    final public static String VERTEX_SHADER_SRC_MASK =
            "attribute vec4 aPosition;" +
            "attribute vec2 aTextureCoordinates;" +
            "varying vec2 vTextureCoordinates;" +
            "varying vec4 clipPos;" +
            "uniform mat4 clipMatrix;" +
            "void main(){" +
            "    gl_Position = aPosition;" +
            "    clipPos = clipMatrix * aPosition;" +
            "    vTextureCoordinates = aTextureCoordinates;" +
            "    vTextureCoordinates.y = 1.0 - vTextureCoordinates.y;" +
            "}";

    /**
     * Tints the main texture by baseColor, then multiplies it by a mask value. The mask sample is
     * inverted with 1 − sample and filtered by channelFlag, and the surviving channels are summed.
     * For example, with channelFlag (0,0,1,0) and a mask blue of 0.25, maskVal is 0.75, and a mask
     * channel of 1 hides the pixel entirely. clipPos.xy / clipPos.w is used directly as the mask
     * coordinate, with no remap from clip space.
     */
    final public static String FRAGMENT_SHADER_SRC_MASK_PREMULTIPLIED_ALPHA =
            "precision mediump float;" +
            "varying vec2 vTextureCoordinates;" +
            "varying vec4 clipPos;" +
            "uniform vec4 baseColor;" +
            "uniform vec4 channelFlag;" +
            "uniform sampler2D uTextureUnit;" +
            "uniform sampler2D uTextureMask;" +
            "void main(){" +
            "    vec4 mainTexture = texture2D(uTextureUnit, vTextureCoordinates) * baseColor;" +
            "    vec4 clipMask = (1.0 - texture2D(uTextureMask, clipPos.xy / clipPos.w)) * channelFlag;" +
            "    float maskVal = clipMask.r + clipMask.g + clipMask.b + clipMask.a;" +
            "    gl_FragColor = mainTexture * maskVal;" +
            "}";

    /**
     * Multiplies the sprite by an eased mask alpha from smoothstep(0, 1, a). The mask lookup
     * stretches x by param.y and folds y as |param.x − |param.w − y|·param.z|. For example,
     * param.w = 1, param.z = 1 and param.x = 0 give 1 − y (a flip), while param.w = 0 gives y
     * unchanged.
     */
    final public static String FRAGMENT_SHADER_SPRITE_MASK =
            "precision mediump float;" +
            "uniform sampler2D uTextureUnit;" +
            "uniform sampler2D uTextureMask;" +
            "uniform float uColor;" +
            "uniform vec4 param;" +
            "varying vec2 vTextureCoordinates;" +
            "void main(){" +
            "    vec4 mainTexture = texture2D(uTextureUnit, vTextureCoordinates);" +
            "    vec4 maskTexture = texture2D(uTextureMask, vec2(vTextureCoordinates.x * param.y, abs(param.x - abs(param.w - vTextureCoordinates.y) * param.z)));" +
            "    float alpha = smoothstep(0.0, 1.0, maskTexture.a);" +
            "    vec4 color = mainTexture * alpha;" +
            "    float mixfactor = smoothstep(0.0, 0.1, color.a * 0.0);" +
            "    vec4 mixColor = mix(color, vec4(0,0,0,0), mixfactor);" +
            "    gl_FragColor = mixColor;" +
            "}";

    /**
     * Transforms positions by clipMatrix for the mask-drawing pass. It also hands the same
     * clip-space position to the fragment stage as vMyPos, so FRAGMENT_SHADER_SRC_SETUP_MASK can
     * test each fragment against a rectangle after dividing by w.
     */
    final public static String VERTEX_SHADER_SRC_SETUP_MASK =
            "attribute vec4 aPosition;" +
            "attribute vec2 aTextureCoordinates;" +
            "varying vec2 vTextureCoordinates;" +
            "varying vec4 vMyPos;" +
            "uniform mat4 clipMatrix;" +
            "void main(){" +
            "    gl_Position = clipMatrix * aPosition;" +
            "    vMyPos = clipMatrix * aPosition;" +
            "    vTextureCoordinates = aTextureCoordinates;" +
            "    vTextureCoordinates.y = 1.0 - vTextureCoordinates.y;" +
            "}";

    /**
     * Here baseColor holds a rectangle rather than a colour: x..z horizontally and y..w
     * vertically, in vMyPos after the w divide. step(edge, v) is 1 when v ≥ edge, so the product
     * isInside is 1 only inside the rectangle, edges included. The output writes texture alpha
     * into the channel or channels selected by channelFlag, which is how the premultiplied-alpha
     * mask shader later reads it back.
     */
    final public static String FRAGMENT_SHADER_SRC_SETUP_MASK =
            "precision mediump float;" +
            "varying vec2 vTextureCoordinates;" +
            "varying vec4 vMyPos;" +
            "uniform vec4 baseColor;" +
            "uniform vec4 channelFlag;" +
            "uniform sampler2D uTextureUnit;" +
            "void main(){" +
            "    float isInside = step(baseColor.x, vMyPos.x/vMyPos.w)" +
            "                   * step(baseColor.y, vMyPos.y/vMyPos.w)" +
            "                   * step(vMyPos.x/vMyPos.w, baseColor.z)" +
            "                   * step(vMyPos.y/vMyPos.w, baseColor.w);" +
            "    gl_FragColor = channelFlag * texture2D(uTextureUnit, vTextureCoordinates).a * isInside;" +
            "}";

    /**
     * Blend shaders must declare uTextureUnit and vTextureCoordinates before BLEND_DEFINE and
     * BLEND_SAMPLE, since the sample code reads them. The sample code leaves baseColor, mixColor,
     * alpha, weight and an unset targetColor in scope for the lines after it. This variant keeps
     * the blend's channel differences but moves them to the base's luminance, and keeps the base
     * alpha. For example, a mix of (0.2, 0.4, 0.6) has lum 0.362, and a base lum of 0.5 shifts it
     * by 0.138 to (0.338, 0.538, 0.738).
     */
    final public static String FRAGMENT_SHADER_COLOR =
            "precision mediump float;" +
            "uniform sampler2D uTextureUnit;" +
            "varying vec2 vTextureCoordinates;" +
            BLEND_DEFINE +
            BLEND_FUNCTION +
            "void main () {" +
                BLEND_SAMPLE +
            "    float baseLum = getLum(baseColor.rgb);" +
            "    targetColor = vec4(setLum(mixColor.rgb, baseLum), baseColor.a);" +
            "    gl_FragColor = targetColor * uColor.x * weight;" +
            "}";

    /**
     * blendNormal gives rgb = blend.rgb·base.a + base.rgb·(1 − opacity) and alpha = base.a·(2 −
     * opacity). The opacity is the blend alpha left by BLEND_SAMPLE. At opacity 1 the blend colour
     * fully replaces the base within the base's coverage, and alpha equals base.a. The result is
     * then scaled by uColor.x and by weight.
     */
    final public static String FRAGMENT_SHADER_NORMAL =
            "precision mediump float;" +
            "uniform sampler2D uTextureUnit; varying vec2 vTextureCoordinates;" +
            BLEND_DEFINE +

            "vec4 blendNormal(vec4 base, vec4 blend, float opacity) {" +
            "    return (vec4(blend.rgb * base.a, base.a) + base * (1.0 - opacity));}" +

            "void main () {" +
                BLEND_SAMPLE +
            "    targetColor = blendNormal(baseColor, mixColor, alpha);" +
            "    gl_FragColor = targetColor * uColor.x * weight;" +
            "}";

    /**
     * Runs at highp. The result is base·blend plus base·(1 − opacity) per channel, and the base
     * alpha is re-attached afterwards. For example, base 0.5, blend 0.8 and opacity 1 give 0.4. At
     * lower opacity the unmodified base adds back in, so dark blends darken less.
     */
    final public static String FRAGMENT_SHADER_MULTIPLY =
            "precision highp float;" +
            "uniform sampler2D uTextureUnit; varying vec2 vTextureCoordinates;" +
            BLEND_DEFINE +

            "vec3 blendMultiply(vec3 base, vec3 blend, float opacity) {" +
            "    return (base * blend + base * (1.0 - opacity));}" +

            "void main () {" +
                BLEND_SAMPLE +
            "    vec3 v3_targetColor = blendMultiply(baseColor.rgb, mixColor.rgb, alpha);" +
            "    targetColor = vec4(v3_targetColor, baseColor.a);" +
            "    gl_FragColor = targetColor * uColor.x * weight;" +
            "}";

    /**
     * Three overloads build the screen blend step by step: 1 − (1 − a)(1 − b) per channel, then
     * scaled by base.a, then mixed with the base by opacity. Base 0.5 and blend 0.5 give 0.75.
     * targetColor.a is overwritten with base.a afterwards, so whatever alpha the opacity mix
     * produced is discarded.
     */
    final public static String FRAGMENT_SHADER_SCREEN =
            "precision mediump float;" +
            "uniform sampler2D uTextureUnit; varying vec2 vTextureCoordinates;" +
            BLEND_DEFINE +
            "vec3 blendScreen(vec3 base, vec3 blend) {" +
            "    return 1.0 - ((1.0 - base) * (1.0 - blend));" +
            "}" +
            "vec4 blendScreen(vec4 base, vec4 blend) {" +
            "    return vec4(blendScreen(base.rgb, blend.rgb) * base.a, base.a);" +
            "}" +
            "vec4 blendScreen(vec4 base, vec4 blend, float opacity) {" +
            "    return vec4(blendScreen(base, blend) * opacity + base * (1.0 - opacity));" +
            "}" +
            "void main () {" +
                BLEND_SAMPLE +
            "    targetColor = blendScreen(baseColor, mixColor, alpha);" +
            "    targetColor.a = baseColor.a;" +
            "    gl_FragColor = targetColor * uColor.x * weight;" +
            "}";

    /**
     * The blend rgb is divided by alpha before subtracting. BLEND_SAMPLE has already returned when
     * alpha ≤ 0, so the divisor is positive here. The difference is clamped at 0, mixed with the
     * base by opacity, then multiplied by base.a. For example, base 0.6, blend/alpha 0.25 and
     * opacity 0.5 give 0.35·0.5 + 0.6·0.5 = 0.475 before the base.a factor.
     */
    final public static String FRAGMENT_SHADER_SUBTRACT =
            "precision mediump float;" +
            "uniform sampler2D uTextureUnit; varying vec2 vTextureCoordinates;" +
            BLEND_DEFINE +
            "vec3 blendSubstract(vec3 base, vec3 blend) {" +
            "    return max(base - blend, vec3(0.0));" +
            "}"+
            "vec3 blendSubstract(vec3 base, vec3 blend, float opacity) {"+
            "    return (blendSubstract(base, blend) * opacity + base * (1.0 - opacity));}"+
            "void main () {" +
           BLEND_SAMPLE +
            "    targetColor = vec4(blendSubstract(baseColor.rgb, mixColor.rgb / alpha, alpha) * baseColor.a, baseColor.a);" +
            "    gl_FragColor = targetColor * uColor.x * weight;" +
            "}";

    /**
     * Gives the base colour the blend's saturation (max − min), then restores the base luminance.
     * getColorStruct sorts the channels into the global tempColorStruct, tagging each with its
     * index (0 = r, 1 = g, 2 = b). setSat rescales so that min becomes 0, max becomes sat and mid
     * stays proportional, then matches tags to rebuild r, g, b. For example, base (0.8, 0.2, 0.5)
     * with sat 0.3 becomes (0.3, 0, 0.15), and setLum lifts it to about (0.607, 0.307, 0.457). Tag
     * comparisons use exact small integers, and equal channels collapse to grey.
     */
    final public static String FRAGMENT_SHADER_SATURATION =
            "precision mediump float;" +
            "uniform sampler2D uTextureUnit;" +
            "varying vec2 vTextureCoordinates;" +
            BLEND_DEFINE +

            "struct ColorTag {" +
            "    float value;" +
            "    float colorTag;" +
            "};" +
            "struct ColorStruct {" +
            "    ColorTag max;" +
            "    ColorTag mid;" +
            "    ColorTag min;" +
            "};" +

            BLEND_FUNCTION +
            "float getSat(vec3 color) {" +
            "    return max(color.r, color.g, color.b) - min(color.r, color.g, color.b);" +
            "}" +

            "vec3 setSat(ColorStruct color, float sat) {" +
            "    if (color.max.value > color.min.value)" +
            "    {"+
            "        color.mid.value = (((color.mid.value - color.min.value) * sat) / (color.max.value - color.min.value));" +
            "        color.max.value = sat;" +
            "    }" +
            "    else" +
            "    {" +
            "        color.mid.value = 0.0;" +
            "        color.max.value = 0.0;" +
            "    }" +
            "    color.min.value = 0.0;" +
            "    float tempColorTagArr[3];" +
            "    tempColorTagArr[0] = 0.0;" +
            "    tempColorTagArr[1] = 1.0;" +
            "    tempColorTagArr[2] = 2.0;" +
            "    ColorTag tempColorArr[3];" +
            "    tempColorArr[0] = color.max;" +
            "    tempColorArr[1] = color.mid;" +
            "    tempColorArr[2] = color.min;" +
            "    float targetColor[3];" +
            "    for (int i = 0; i <= 2; i++) {" +
            "        for (int j = 0; j <= 2; j++) {" +
            "            if (tempColorTagArr[i] == tempColorArr[j].colorTag)" +
            "            {" +
            "                targetColor[i] = tempColorArr[j].value;" +
            "            }" +
            "        }" +
            "    }" +
            "    return vec3(targetColor[0], targetColor[1], targetColor[2]);" +
            "}" +

            "ColorStruct tempColorStruct;" +

            "void getColorStruct(vec3 color) {" +
            "    if(color.r >= color.g && color.r >= color.b){" +
            "        tempColorStruct.max.value = color.r;" +
            "        tempColorStruct.max.colorTag = 0.0;" +
            "        if (color.g >= color.b) {" +
            "            tempColorStruct.mid.value = color.g;" +
            "            tempColorStruct.mid.colorTag = 1.0;" +
            "            tempColorStruct.min.value = color.b;" +
            "            tempColorStruct.min.colorTag = 2.0;" +
            "        } else {" +
            "            tempColorStruct.min.value = color.g;" +
            "            tempColorStruct.min.colorTag = 1.0;" +
            "            tempColorStruct.mid.value = color.b;" +
            "            tempColorStruct.mid.colorTag = 2.0;" +
            "        }" +
            "    } else if (color.r < color.g && color.r < color.b) {" +
            "        tempColorStruct.min.value = color.r;" +
            "        tempColorStruct.min.colorTag = 0.0;" +
            "        if (color.g >= color.b) {" +
            "            tempColorStruct.mid.value = color.b;" +
            "            tempColorStruct.mid.colorTag = 2.0;" +
            "            tempColorStruct.max.value = color.g;" +
            "            tempColorStruct.max.colorTag = 1.0;" +
            "        } else {" +
            "            tempColorStruct.mid.value = color.g;" +
            "            tempColorStruct.mid.colorTag = 1.0;" +
            "            tempColorStruct.max.value = color.b;" +
            "            tempColorStruct.max.colorTag = 2.0;" +
            "        }" +
            "    } else {" +
            "        tempColorStruct.mid.value = color.r;" +
            "        tempColorStruct.mid.colorTag = 0.0;" +
            "        if (color.g >= color.b) {" +
            "            tempColorStruct.min.value = color.b;" +
            "            tempColorStruct.min.colorTag = 2.0;" +
            "            tempColorStruct.max.value = color.g;" +
            "            tempColorStruct.max.colorTag = 1.0;" +
            "        } else {" +
            "            tempColorStruct.min.value = color.g;" +
            "            tempColorStruct.min.colorTag = 1.0;" +
            "            tempColorStruct.max.value = color.b;" +
            "            tempColorStruct.max.colorTag = 2.0;" +
            "        }" +
            "    }" +
            "}" +

            "void main () {" +
                BLEND_SAMPLE +
            "    float baseLum = getLum(baseColor.rgb);"+
            "    float mixSat = getSat(mixColor.rgb);"+
            "    getColorStruct(baseColor.rgb);"+
            "    vec3 satColor = setSat(tempColorStruct, mixSat);" +
            "    targetColor = vec4(setLum(satColor, baseLum), baseColor.a);" +
            "    gl_FragColor = targetColor * uColor.x * weight;" +
            "}";

    /**
     * Takes the per-channel maximum of base and blend, scales it by base.a, and mixes it with the
     * base by opacity. For example, base 0.3 and blend 0.7 at opacity 0.5 (base.a = 1) give
     * 0.7·0.5 + 0.3·0.5 = 0.5. The alpha works out to base.a at any opacity.
     */
    final public static String FRAGMENT_SHADER_LIGHTEN =
            "precision mediump float;" +
            "uniform sampler2D uTextureUnit; varying vec2 vTextureCoordinates;" +
            BLEND_DEFINE +

            "float blendLighten(float base, float blend) {" +
            "    return max(blend, base);" +
            "}" +

            "vec4 blendLighten(vec4 base, vec4 blend) {" +
            "    return vec4(blendLighten(base.r, blend.r) * base.a, blendLighten(base.g, blend.g) * base.a, blendLighten(base.b, blend.b) * base.a, base.a);}" +

            "vec4 blendLighten(vec4 base, vec4 blend, float opacity) {" +
            "    return (blendLighten(base, blend) * opacity + base * (1.0 - opacity));}" +

            "void main () {" +
                BLEND_SAMPLE +
            "    targetColor = blendLighten(baseColor, mixColor, alpha);" +
            "    gl_FragColor = targetColor * uColor.x * weight;" +
            "}";

    /**
     * Uses the texture only for coverage. rgb comes from uColor, and alpha is the texture alpha
     * times the alpha uniform. uColor.a and the texture's colour channels are ignored. The rgb is
     * not multiplied by coverage, unlike most other outputs here.
     */
    final public static String FRAGMENT_SHADER_FONT =
            "precision mediump float;" +
            "uniform sampler2D uTextureUnit;" +
            "varying vec2 vTextureCoordinates;" +
            "uniform vec4 uColor;"+
            "uniform float alpha;"+
            "void main(){" +
                "    vec4 tempColor = texture2D(uTextureUnit, vTextureCoordinates);" +
                "    gl_FragColor = vec4(uColor.r, uColor.g, uColor.b, tempColor.a * alpha);" +
            "}";

    /**
     * Five-tap weighted blur. With r = 5, h = floor(2.5) = 2, so the loop runs once (i = 1) and
     * samples (1,1) and (−1,−1), then (±2,0) and the centre. Weights are exp(−d²/2σ²), and
     * dividing by total cancels the constant factor: the centre weight is 1, the diagonals about
     * 0.243 and the (±2,0) taps about 0.059, so the centre share is about 0.62. The vertical step
     * derives from size.x and the horizontal from size.y. strength = param.z / 7.5, ramping over
     * each param.y period, and a zero ramp falls back to full strength.
     */
    final static public String FRAGMENT_SHADER_BLUR =
            "precision highp float;" +
            "uniform sampler2D uTextureUnit;" +
            "varying vec2 vTextureCoordinates;" +
            "uniform vec4 param;" +
            "uniform vec2 size;" +
            "uniform float alpha;" +

            "const float E = 2.718281828;" +
            "const float PI = 3.1415926;" +
            "const float SIGMA = 0.841237;" +
            "const float SIGMA_SQUARE = SIGMA * SIGMA;" +
            "const float r = 5.0;" +
            "const float h = float(floor(r / 2.0));" +

            "float getGaussiaRate(vec2 uvOff){"+
            "    float exponential = (uvOff.x * uvOff.x + uvOff.y * uvOff.y) * 0.5 / SIGMA_SQUARE;" +
            "    float result = 1.0 / (2.0 * PI * SIGMA_SQUARE) * 1.0 / pow(E, exponential);" +
            "    return result;" +
            "}" +

            "void main (void)"+
            "{"+
            "    float dyp = 1.0 / size.x;" +
            "    float dxp = 1.0 / size.y;" +
            "    vec4 color = vec4(0,0,0,0);" +
            "    float total = 0.0;" +
            "    float strength = param.z / 7.5;" +
            "    float process = mod(param.x, param.y) / param.y * strength;" +
            "    if (process <= 0.0) {" +
            "        process = strength;" +
            "    }" +

            "    float dy = dyp * process;" +
            "    float dx = dxp * process;" +
            "    float offX, rate;" +
            "    vec2 offset, uv;" +
            "    vec4 sample;" +

            "    for (float i = 1.0; i < h; i += 1.0)"+
            "    {"+
            "        offX = h - i;" +
            "        offset = vec2(offX, i);" +
            "        rate = getGaussiaRate(offset);" +
            "        total += rate;" +
            "        uv = vec2(vTextureCoordinates.x + offset.x * dx, vTextureCoordinates.y + offset.y * dy);" +
            "        sample = texture2D(uTextureUnit, uv);" +
            "        color += sample * rate;" +

            "        offset = vec2(-offX, -i);" +
            "        rate = getGaussiaRate(offset);" +
            "        total += rate;" +
            "        uv = vec2(vTextureCoordinates.x + offset.x * dx, vTextureCoordinates.y + offset.y * dy);" +
            "        sample = texture2D(uTextureUnit, uv);" +
            "        color += sample * rate;" +
            "    }"+

            "    offset = vec2(-h, 0.0);" +
            "    rate = getGaussiaRate(offset);" +
            "    total += rate;" +
            "    uv = vec2(vTextureCoordinates.x + offset.x * dx, vTextureCoordinates.y + offset.y * dy);" +
            "    sample = texture2D(uTextureUnit, uv);" +
            "    color += sample * rate;" +

            "    offset = vec2(h, 0.0);" +
            "    rate = getGaussiaRate(offset);" +
            "    total += rate;" +
            "    uv = vec2(vTextureCoordinates.x + offset.x * dx, vTextureCoordinates.y + offset.y * dy);" +
            "    sample = texture2D(uTextureUnit, uv);" +
            "    color += sample * rate;" +

            "    rate = getGaussiaRate(vec2(0.0));" +
            "    total += rate;" +
            "    sample = texture2D(uTextureUnit, vTextureCoordinates);" +
            "    color += sample * rate;" +

            "    gl_FragColor = color / total * alpha;" +
            "}";

    /**
     * getColor mixes toward grey by colorInfo.a. Matrix columns are built from three weights
     * summing to 1.0: at a = 0 the matrix is the identity, and at a = 1 every channel receives the
     * same weighted sum. colorInfo.rgb then adjusts each channel: a negative value c scales the
     * channel by 1 + c (−0.5 halves it), and a positive value adds c. getHueColor repeats this
     * with the vertex-supplied matrix, taking its row-3 entries as offsets, and multiplies by
     * source alpha. A source alpha ≤ 0 stays 0.
     */
    public static final String FRAGMENT_SHADER_HUE =
                    "precision highp float;" +
                    "uniform sampler2D uTextureUnit; varying vec2 vTextureCoordinates;" +
                    "varying mat4 vHueColorMat4;" +
                    "uniform float alpha;" +
                    "uniform vec4 colorInfo;" +

                    "vec4 getColor() {" +
                        "    float rt1 = 1.0 - (0.6914) * colorInfo.a;" +
                        "    float gt1 = 1.0 - (0.3906) * colorInfo.a;" +
                        "    float bt1 = 1.0 - (0.9180) * colorInfo.a;" +
                        "    float rt0 = 0.3086 * colorInfo.a;" +
                        "    float gt0 = 0.6094 * colorInfo.a;" +
                        "    float bt0 = 0.0820 * colorInfo.a;" +
                        "    mat4 alphaMat = mat4(" +
                        "        rt1, gt0, bt0, 0.0, " +
                        "        rt0, gt1, bt0, 0.0," +
                        "        rt0, gt0, bt1, 0.0," +
                        "        0.0, 0.0, 0.0, 1.0" +
                        "    );" +
                        "    vec4 newFragColor = texture2D (uTextureUnit, vTextureCoordinates);" +
                        "    vec4 tempColor = newFragColor;" +
                        "    newFragColor = newFragColor * alphaMat;" +
                        "    newFragColor.r += colorInfo.r * (colorInfo.r < 0.0 ? newFragColor.r : 1.0);" +
                        "    newFragColor.g += colorInfo.g * (colorInfo.g < 0.0 ? newFragColor.g : 1.0);" +
                        "    newFragColor.b += colorInfo.b * (colorInfo.b < 0.0 ? newFragColor.b : 1.0);" +
                        "    newFragColor.a = (tempColor.a <= 0.0 ? 0.0 : newFragColor.a);" +

                        "    return newFragColor;" +
                    "}" +
                    "vec4 getHueColor(vec4 color)" +
                    "{" +
                        "    float lastDr = vHueColorMat4[0][3];" +
                        "    float lastDg = vHueColorMat4[1][3];" +
                        "    float lastDb = vHueColorMat4[2][3];" +
                        "    vec4 newFragColor = color;" +
                        "    vec4 tempColor = color;" +
                        "    newFragColor = newFragColor * vHueColorMat4;" +
                        "    newFragColor.r += lastDr * (lastDr < 0.0 ? newFragColor.r : 1.0);" +
                        "    newFragColor.g += lastDg * (lastDg < 0.0 ? newFragColor.g : 1.0);" +
                        "    newFragColor.b += lastDb * (lastDb < 0.0 ? newFragColor.b : 1.0);" +
                        "    return newFragColor * tempColor.a;" +
                    "}" +
                    "void main () {" +
                        "    vec4 hueColor_1 = getColor();" +
                        "    vec4 hueColor_2 = getHueColor(hueColor_1);" +
                        "    gl_FragColor = hueColor_2 * alpha;" +
                    "}";

    /**
     * Distorts uTextureUnit with a scrolling liquid texture. Time·3 drives the scroll. The first
     * liquid sample's x + y sum displaces both the colour lookup and the mask lookup by 0.2 of
     * that sum, on top of a −0.15 offset. getDrawUV wraps y with fract (u_yFilp is 1.0), wraps x
     * only when uhorizontalWave is false, and applies unInfo, which as set is the identity scale
     * and offset. With liquid_alpha 0 and tex_alpha 1, the output is the displaced base sample
     * times alpha. The unwrapped maskUV falls back on the texture's wrap mode.
     */
    public static final String FRAGMENT_SHADER_LIQUID = "precision highp float;" +
            "uniform sampler2D uTextureUnit;" +
            "uniform sampler2D uTextureLiquid;" +

            "varying vec2 vTextureCoordinates;" +
            "uniform bool uhorizontalWave;" +
            "uniform float uVelocityVector_x;" +
            "uniform float uVelocityVector_y;" +
            "uniform float Time;" +
            "uniform float alpha;" +

            "float tex_alpha = 1.0;" +

            "float liquid_alpha = 0.0;  " +

            "float offset_X = -0.15;" +
            "float offset_Y = -0.15;" +
            "float u_yFilp = 1.0;" +
            "float deltaTime = 0.0;" +

            "vec4 unInfo = vec4(1.0, 1.0, 0.0, 0.0);" +

            "vec4 getTextureColor(vec2 texcoord) " +
            "{" +
            "    vec4 color = texture2D(uTextureUnit, fract(texcoord));" +
            "    return color;" +
            "}" +

            "vec2 getInRangeTextureCoord(vec2 texcoord)" +
            "{" +
            "    return fract(texcoord);" +
            "}" +

            "vec2 getDrawUV(vec2 texcoord, vec4 p) {" +
            "    vec2 drawUV = texcoord;" +
            "    if (!uhorizontalWave)" +
            "    {" +
            "        drawUV.x = fract(drawUV.x);" +
            "    }" +
            "    if(u_yFilp == 1.0){" +
            "        drawUV.y = fract(drawUV.y);" +
            "    } else {" +
            "        drawUV.y = fract(drawUV.y)*- 1.0 + 1.0;" +
            "    }" +
            "    drawUV.x *= p.x;" +
            "    drawUV.y *= p.y;" +
            "    drawUV.x += p.z;" +
            "    drawUV.y += p.w;" +

            "    return drawUV;" +
            "}" +

            "void main () {" +
            "    float moveF = Time * 3.0;" +
            "    float loop = 1.0;" +
            "    if (uhorizontalWave) {" +
            "        deltaTime = 1.0;" +
            "    }" +
            "    vec2 tempUV = vec2(vTextureCoordinates.x * loop + moveF * uVelocityVector_x + deltaTime, vTextureCoordinates.y * loop + moveF * uVelocityVector_y);" +
            "    vec2 uv1_t = getDrawUV(tempUV, unInfo);" +
            "    vec2 uv2_t = getDrawUV(vTextureCoordinates * loop + moveF * 0.3, unInfo);" +
            "    vec4 uv1 = texture2D (uTextureLiquid, uv1_t);" +
            "    vec4 uv2 = texture2D (uTextureLiquid, uv2_t);" +
            "    vec2 disuv1 = vec2(uv1.x + uv1.y, uv1.x + uv1.y);" +
            "    vec2 disuv2 = vec2(uv2.x + uv2.y, uv2.x + uv2.y);" +
            "    vec2 c_uv_t = getDrawUV(vec2(vTextureCoordinates.x + moveF + disuv1.x * 0.2, vTextureCoordinates.y + 0.0 + disuv1.x * 0.2), unInfo);" +
            "    vec4 c = texture2D (uTextureLiquid, c_uv_t);" +
            "    vec4 f = vec4(c.r, c.g, c.b, 1.0);" +
            "    vec2 maskUV = vec2(vTextureCoordinates.x + disuv1.x * 0.2 + offset_X, vTextureCoordinates.y + disuv1.y * 0.2 + offset_Y);" +
            "    vec4 mask = texture2D (uTextureUnit, maskUV);" +

            "    gl_FragColor = f * liquid_alpha + mask * tex_alpha;" +
            "    gl_FragColor *= alpha;" +
            "}";

    /**
     * Overrides base alpha with the eraser's alpha wherever that alpha is positive, and leaves rgb
     * untouched. An eraser texel exactly equal to opaque white is treated as fully empty first,
     * because vec4 == compares all four components exactly. For example, an eraser texel (0, 0, 0,
     * 0.3) sets base alpha to 0.3, while (1, 1, 1, 1) leaves the base as it was.
     */
    public static final String FRAGMENT_SHADER_ERASE = "precision highp float;" +
            "uniform sampler2D uTextureUnit;" +
            " uniform sampler2D uTextureEraser;" +
            "uniform float Time;" +
            " varying vec2 vTextureCoordinates;" +

            "vec4 tc = vec4(1.0, 1.0, 1.0, 1.0);" +

            "void main () {" +
                "    vec4 baseColor = texture2D (uTextureUnit, vTextureCoordinates);" +
                "    vec4 eraseColor = texture2D (uTextureEraser, vec2(vTextureCoordinates.x, vTextureCoordinates.y));" +

                "    if (eraseColor == tc) " +
                "    {" +
                "        eraseColor = vec4(0.0, 0.0, 0.0, 0.0);" +
                "    }" +

                "    if (eraseColor.a > 0.0)" +
                "    {" +
                "        baseColor.a = eraseColor.a;" +
                "    }" +
                    "    gl_FragColor = baseColor;" +
            "}";

    /**
     * Replaces rgb with a weighted dot product whose weights sum to 1.0, so white stays white and
     * alpha passes through. The weights are declared highp even though the shader defaults to
     * mediump.
     */
    public static final String FRAGMENT_SHADER_GRAY = "precision mediump float;" +
            "uniform sampler2D uTextureUnit;" +
            "varying vec2 vTextureCoordinates;" +
            "const highp vec3 W = vec3(0.2125, 0.7154, 0.0721);" +

            "void main () {" +
                "    vec4 color = texture2D(uTextureUnit, vTextureCoordinates);" +
                "    float grayValue = dot(color.rgb, W);" +
                "    gl_FragColor = vec4(vec3(grayValue), color.a);" +
            "}";

    /**
     * Pixelates one rectangle. uAreaParam gives its left x, its top offset y (the test uses 1 −
     * y), width z and height w. Block size is z²/param.z·process, or z·w/param.z·process when z ≤
     * w, where process ramps to 1 over param.y. For example, z = 0.5, w = 0.4, param.z = 10 and
     * process 1 give blocks of 0.025, so x = 0.61 snaps to 0.6. Coordinates that would snap below
     * the bottom or left edge round up instead, keeping samples inside the rectangle.
     */
    public static final String FRAGMENT_SHADER_MOSAIC = "precision mediump float;" +

            "uniform sampler2D uTextureUnit;" +

            "varying vec2 vTextureCoordinates;" +

            "uniform vec4 param;" +

            "uniform vec4 uAreaParam;" +

            "uniform float alpha;" +

            "vec2 getUvMapPos() " +
            "{" +
            "    float process = min(1.0, param.x / param.y);" +
            "    float strength = param.z / uAreaParam.z;" +
            "    float factor = uAreaParam.z / strength * process;" +
            "    if (uAreaParam.z <= uAreaParam.w)" +
            "    {" +
            "        factor = uAreaParam.w / strength * process;" +
            "    }" +

            "    float block_x_idx = floor(vTextureCoordinates.x / factor) * factor;" +
            "    float block_y_idx = floor(vTextureCoordinates.y / factor) * factor;" +

            "    if (block_y_idx < 1.0 - uAreaParam.y - uAreaParam.w)" +
            "    {" +
            "        block_y_idx = ceil(vTextureCoordinates.y / factor) * factor;" +
            "    }" +

            "    if (block_x_idx < uAreaParam.x)" +
            "    {" +
            "        block_x_idx = ceil(vTextureCoordinates.x / factor) * factor;" +
            "    }" +

            "    return vec2(block_x_idx, block_y_idx);" +
            "}" +

            "void main() {" +

            "    vec2 realPos = vTextureCoordinates;" +

            "    if (vTextureCoordinates.y <= 1.0 - uAreaParam.y && " +
            "        vTextureCoordinates.y >= 1.0 - uAreaParam.y - uAreaParam.w &&" +
            "        vTextureCoordinates.x >= uAreaParam.x &&" +
            "        vTextureCoordinates.x <= uAreaParam.x + uAreaParam.z) " +
            "    {" +
            "        realPos = getUvMapPos();" +
            "    }" +

            "    gl_FragColor = texture2D(uTextureUnit, realPos) * alpha;" +
            "}";

    /**
     * Point-sprite fragment stage, meaningful only when drawing GL_POINTS, since it reads
     * gl_PointCoord. It rotates the sprite's lookup about its centre (0.5, 0.5) by the
     * per-particle v_rotation from the weather vertex shader. The sample is written as-is, with no
     * extra alpha factor.
     */
    public static final String FRAGMENT_SHADER_WEATHER = "precision mediump float;" +
            "uniform sampler2D uTextureUnit;" +

            "varying float v_rotation;" +

            "void main(){" +

            "    vec2 rotated = vec2(" +
            "\t\t\tcos(v_rotation) * (gl_PointCoord.x - 0.5) + sin(v_rotation) * (gl_PointCoord.y - 0.5) + 0.5," +
            "\t\t\tcos(v_rotation) * (gl_PointCoord.y - 0.5) - sin(v_rotation) * (gl_PointCoord.x - 0.5) + 0.5" +
            "\t\t);" +

            "    gl_FragColor = texture2D(uTextureUnit, rotated);" +
            "}";

    /**
     * Animates particles entirely on the GPU from u_time. a = z + 2 is a depth factor that speeds
     * the fall and enlarges the point, giving 1 to 3 when aPosition.z is in [−1, 1]. Wind drifts
     * x, and sin/cos add a sway of radius a_rotation.z. mod(p, 2) − 1 wraps every axis back into
     * [−1, 1): for example, y = −1.3 gives mod 0.7, which is −0.3. Spin is a_rotation.x +
     * time·a_rotation.y.
     */
    public static final String VERTEX_SHADER_WEATHER = "attribute vec3 aPosition;" +

            "attribute vec3 a_rotation;" +
            "attribute vec3 a_speed;" +
            "attribute float a_size;" +

            "uniform float u_time;" +
            "uniform float u_gravity;" +
            "uniform float u_wind;" +

            "varying float v_rotation;" +

            "void main()" +
            "{" +
            "    v_rotation = a_rotation.x + u_time * a_rotation.y;" +
            "    vec3 pos = aPosition.xyz;" +

            "    float a = pos.z + 2.0;" +

            "    pos.x = pos.x + u_time * u_wind * a_speed.x;" +
            "    pos.y = pos.y - u_time * a_speed.y * u_gravity * a;" +

            "    pos.x += sin(u_time * a_speed.z) * a_rotation.z;" +
            "    pos.z += cos(u_time * a_speed.z) * a_rotation.z;" +

            "    pos.x = mod(pos.x, 2.0) - 1.0;" +
            "    pos.y = mod(pos.y, 2.0) - 1.0;" +
            "    pos.z = mod(pos.z, 2.0) - 1.0;" +

            "    gl_Position = vec4(pos.xyz, 1.0);" +

            "    gl_PointSize = a_size * a;" +
            "}";

    /**
     * Overlays a fading, enlarging copy on the texture. Over each param.y period, progress goes
     * from 0 to 1, the copy's weight falls from 1 to 0, and its scale grows from 1 to param.z
     * about the centre. For example, param.z = 1.5 at progress 0.5 gives scale 1.25 and weight
     * 0.5, and coordinate 0.9 samples 0.5 + 0.4/1.25 = 0.82.
     */
    public static final String FRAGMENT_SHADER_PALPITATION = "precision highp float;" +
            "uniform sampler2D uTextureUnit;" +
            "varying vec2 vTextureCoordinates;" +
            "uniform vec4 param;" +

            "uniform float alpha;" +

            "void main (void) "+
            "{"+
            "    float maxAlpha = 1.0;" +
            "    float progress = mod(param.x, param.y) / param.y; " +
            "    float mixAlpha = maxAlpha * (1.0 - progress);" +
            "    float scale = 1.0 + (param.z - 1.0) * progress;" +

            "    float weakX = 0.5 + (vTextureCoordinates.x - 0.5) / scale;" +
            "    float weakY = 0.5 + (vTextureCoordinates.y - 0.5) / scale;" +
            "    vec2 weakTextureCoords = vec2(weakX, weakY);" +

            "    vec4 weakMask = texture2D(uTextureUnit, weakTextureCoords);" +
            "    vec4 mask = texture2D(uTextureUnit, vTextureCoordinates);" +
            "    vec4 base = mask * (1.0 - mixAlpha) + weakMask * mixAlpha;" +
            "    gl_FragColor = base * alpha;" +
            "}";

    /**
     * Punches a mask-shaped hole. The fragment maps into mask space: y is flipped when param.w =
     * 1, shifted by maskInfo.xy, scaled by maskInfo.zw / param.yz, and offset to maskClip's
     * origin. The step pairs give 1 only inside maskClip's x..y by z..w box, edges included.
     * Output alpha is min(1 − maskAlpha, base alpha), so an opaque mask clears the pixel. All four
     * channels are scaled by param.x.
     */
    public static final String FRAGMENT_SHADER_CUTOUT =
                    "precision mediump float;" +

                    "varying vec2 vTextureCoordinates;" +

                    "uniform sampler2D uTextureUnit;" +
                    "uniform sampler2D uTextureMask;" +
                    "uniform vec4 maskClip;" +
                    "uniform vec4 maskInfo;" +
                    "uniform vec4 param;" +

                    "void main() {" +
                    "    vec2 uvM = vec2(vTextureCoordinates.x, abs(param.w - vTextureCoordinates.y)) - maskInfo.xy;" +
                    "    uvM = uvM.xy * maskInfo.zw / param.yz + maskClip.xz;" +
                    "    vec2 left = step(maskClip.xz, uvM);" +
                    "    vec2 right = step(uvM, maskClip.yw);" +

                    "    vec4 baseColor = texture2D(uTextureUnit, vTextureCoordinates);" +
                    "    vec4 maskColor = texture2D(uTextureMask, uvM);" +
                    "    float alpha = maskColor.a * left.x * left.y * right.x * right.y;" +
                    "    gl_FragColor = vec4(baseColor.rgb, min(1.0 - alpha, baseColor.a)) * param.x;" +
                    "}";

    /**
     * Swirls a disc centred at (0.5, 0.5) that grows with Time: radius = Time, angle = 10·Time.
     * Inside it, percent = (radius − dist)/radius and the rotation is percent²·angle·8, strongest
     * near the centre. For example, Time 0.5 at dist 0.25 gives percent 0.5 and a rotation of 10
     * radians. Pixels beyond the radius sample unchanged.
     */
    public static final String FRAGMENT_SHADER_TWIRL = "precision highp float;" +
                    "uniform sampler2D uTextureUnit;" +

                    "varying vec2 vTextureCoordinates;" +
                    "uniform float Time;" +

                    "void main() {" +
                    "    float radius = Time;" +
                    "    float angle = Time * 10.0;" +
                    "    vec2 uv = vTextureCoordinates;" +
                    "    uv -= vec2(0.5, 0.5);" +
                    "    float dist = length(uv);" +

                    "    float percent = (radius - dist) / radius;" +
                    "    if (percent < 1.0 && percent >= 0.0) {" +
                    "        float theta = percent * percent * angle * 8.0;" +
                    "        float s = sin(theta);" +
                    "        float c = cos(theta);" +
                    "        uv = vec2(uv.x * c - uv.y * s, uv.x * s + uv.y * c);" +
                    "    }" +

                    "    uv += vec2(0.5, 0.5); " +
                    "    vec4 color = texture2D(uTextureUnit, uv);" +
                    "    gl_FragColor = color;" +
                    "}";

    /**
     * Every 0.7 time units, it zooms in up to 1.1 and splits colour. Red comes from the sample
     * shifted by +offset, green from the one shifted by −offset, and blue and alpha from the
     * unshifted one, with offset growing to 0.02. For example, Time 0.35 gives progress 0.5, scale
     * 1.05 and offset 0.01.
     */
    public static final String FRAGMENT_SHADER_SHAKE =
            "precision highp float;" +
                "uniform sampler2D uTextureUnit;" +
                "varying vec2 vTextureCoordinates;" +
                "uniform float Time;" +
                "void main () {" +
                "    float duration = 0.7;" +
                "    float maxScale = 1.1;" +
                "    float offset = 0.02;" +

                "    float progress = mod(Time, duration) / duration;" +
                "    vec2 offsetCoords = vec2(offset, offset) * progress;" +
                "    float scale = 1.0 + (maxScale - 1.0) * progress;" +
                "    vec2 ScaleTextureCoords = vec2(0.5, 0.5) + (vTextureCoordinates - vec2(0.5, 0.5)) / scale;" +

                "    vec4 maskR = texture2D(uTextureUnit, ScaleTextureCoords + offsetCoords);" +
                "    vec4 maskB = texture2D(uTextureUnit, ScaleTextureCoords - offsetCoords);" +
                "    vec4 mask = texture2D(uTextureUnit, ScaleTextureCoords);" +
                "    gl_FragColor = vec4(maskR.r, maskB.g, mask.b, mask.a);" +
                "}";

    /**
     * getRoundCornerMix returns 1 when uRoundCorner.x is 0, otherwise 0 or 1 from a hard step with
     * no soft edge. Coordinates are taken relative to the clip origin (uClipUV.x, uClipUV.z), with
     * y divided by uRoundCorner.z. Both sides are multiplied by 100, which cancels in the
     * comparison. Width is uClipUV.y − uClipUV.x, while height is uClipUV.w alone. Outside the
     * four corner squares, dis stays 0 and the step passes. With radius 0.1 (10 after scaling),
     * fragCoord (2, 3) lies 10.63 from its corner centre and is cut.
     */
    public static final String FRAGMENT_SHADER_ROUND_CORNER =
            "precision mediump float;" +
            "uniform sampler2D uTextureUnit;" +
            "uniform float uColor;"+

            "varying vec2 vTextureCoordinates;" +

            "uniform vec4 uRoundCorner;"+
            "uniform vec4 uClipUV;"+

            "float getRoundCornerMix(){"+

                "\t\tif(uRoundCorner.x == 0.0)"+
                "\t\t{"+
                    "\t\t\treturn 1.0;"+
                "\t\t}"+
                "\t\tfloat factor = 100.0;"+

                "\t\tfloat radius = uRoundCorner.y * factor;"+
                "\t\tfloat scale = uRoundCorner.z;"+

                "\t\tvec2 fragCoord = vec2((vTextureCoordinates.x - uClipUV.x) * factor, (vTextureCoordinates.y - uClipUV.z)/scale * factor);"+

                "\t\tfloat top = (uClipUV.w/scale - uRoundCorner.y) * factor;"+
                "\t\tfloat right = (uClipUV.y - uClipUV.x - uRoundCorner.y) * factor;"+
                "\t\tfloat mix = 1.0;"+
                "\t\tfloat dis = 0.0;"+
                "\t\tif (fragCoord.x < radius)"+
                "\t\t{"+
                    "\t\t\tif (fragCoord.y < radius)"+
                    "\t\t\t{"+
                        "\t\t\t\tdis =length(fragCoord - vec2(radius,radius));"+
                    "\t\t\t}"+
                    "    \t\telse if (fragCoord.y > top)"+
                    "\t\t\t{"+
                        "\t\t\t\tdis =length(fragCoord - vec2(radius,top));"+
                    "\t\t\t}"+
                "\t\t}  "+
                "\telse if (fragCoord.x > right)"+
                "\t\t{"+
                    "\t\t\tif (fragCoord.y < radius)"+
                    "\t\t\t{"+
                        "\t\t\t\tdis =length(fragCoord - vec2(right,radius));"+
                    "\t\t\t}"+
                      "        \telse if (fragCoord.y > top)"+
                    "\t\t\t{"+
                        "\t\t\t\tdis =length(fragCoord - vec2(right,top));"+
                    "\t\t\t}"+
                "\t\t}"+
                "\t\treturn step(dis,radius);"+
            "}"+
            "void main(){"+
                "    vec4 texture = texture2D(uTextureUnit, vTextureCoordinates);"+
                "    gl_FragColor = texture * uColor * getRoundCornerMix();"+
            "}";

    /**
     * Zooms by 1.2, so padding is 0.5·(1 − 1/1.2) ≈ 0.083, and moves the lookup round a circle of
     * that radius every 2 time units. The loop adds ghost samples taken at f = 0, 0.2, … below 2,
     * each fading as min(time since f, 0.9)/0.9. For example, at time 1.0 the ghost at f = 0.6 is
     * 0.4 old, so its red weight is 0.5·(1 − 0.444) ≈ 0.278. The current sample gets whatever
     * weight remains in alphaR, alphaG and alphaB. Alpha sums every sample's alpha unweighted.
     */
    public static final String FRAGMENT_SHADER_DRUG =
            "precision highp float;" +
            "uniform sampler2D uTextureUnit;" +
            "varying vec2 vTextureCoordinates;" +
            "uniform float Time;" +

            "const float PI = 3.1415926;" +
            "const float duration = 2.0;" +

            "vec4 getMask(float time, vec2 textureCoords, float padding) " +
            "{" +
                "    vec2 translation = vec2(sin(time * (PI * 2.0 / duration))," +
                "                            cos(time * (PI * 2.0 / duration)));" +
                "    vec2 translationTextureCoords = textureCoords + padding * translation;" +
                "    vec4 mask = texture2D(uTextureUnit, translationTextureCoords);" +
                "    return mask;" +
            "}" +

            "float maskAlphaProgress(float currentTime, float hideTime, float startTime) " +
            "{" +
                "    float time = mod(duration + currentTime - startTime, duration);" +
                "    return min(time, hideTime);" +
            "}" +

            "void main (void) {" +
                "    float time = mod(Time, duration);" +
                "    float scale = 1.2;" +
                "    float padding = 0.5 * (1.0 - 1.0 / scale);" +
                "    vec2 textureCoords = vec2(0.5, 0.5) + (vTextureCoordinates - vec2(0.5, 0.5)) / scale;" +

                "    float hideTime = 0.9;" +
                "    const float timeGap = 0.2;" +
                "    float maxAlphaR = 0.5; "+
                "    float maxAlphaG = 0.05;" +
                "    float maxAlphaB = 0.05;" +

                "    vec4 mask = getMask(time, textureCoords, padding);" +
                "    float alphaR = 1.0;" +
                "    float alphaG = 1.0;" +
                "    float alphaB = 1.0;" +
                "    vec4 resultMask = vec4(0, 0, 0, 0);" +

                "    for (float f = 0.0; f < duration; f += timeGap) {" +
                    "        float tmpTime = f;" +
                    "        vec4 tmpMask = getMask(tmpTime, textureCoords, padding);" +
                    "        float tmpAlphaR = maxAlphaR - maxAlphaR * maskAlphaProgress(time, hideTime, tmpTime) / hideTime;" +
                    "        float tmpAlphaG = maxAlphaG - maxAlphaG * maskAlphaProgress(time, hideTime, tmpTime) / hideTime;" +
                    "        float tmpAlphaB = maxAlphaB - maxAlphaB * maskAlphaProgress(time, hideTime, tmpTime) / hideTime;" +
                    "        resultMask += vec4(tmpMask.r * tmpAlphaR," +
                    "                        tmpMask.g * tmpAlphaG," +
                    "                        tmpMask.b * tmpAlphaB," +
                    "                        tmpMask.a);" +
                    "        alphaR -= tmpAlphaR;" +
                    "        alphaG -= tmpAlphaG;" +
                    "        alphaB -= tmpAlphaB;" +
                "    }" +

                "    resultMask += vec4(mask.r * alphaR, mask.g * alphaG, mask.b * alphaB, mask.a);" +
                "    gl_FragColor = resultMask;" +
            "}";

    /**
     * Glitch bands driven by amplitude = |sin(time·π/param.y)|, with a period of param.y. rand
     * depends only on y, so each row shifts as one horizontal band. A row whose |jitter| is below
     * param.z·amplitude jumps by the full jitter, otherwise by jitter·amplitude·0.006. For
     * example, at amplitude 1 with param.z 0.2, rows with |jitter| < 0.2 jump. Red and blue are
     * then sampled at +0.01 and −0.025 times amplitude, and the result is scaled by alpha.
     */
    public static final String FRAGMENT_SHADER_GLITCH =
            "precision highp float;" +
            "uniform sampler2D uTextureUnit;" +
            "varying vec2 vTextureCoordinates;" +
            "uniform vec4 param;" +
            "uniform float alpha;" +
            "const float PI = 3.1415926;" +

            "float rand(float n) " +
            "{" +
            "    return fract(sin(n) * 43758.5453123);" +
            "}" +

            "void main (void) {" +
                "    float duration = param.y;" +
                "    float maxJitter = param.z;" +
                "    float colorROffset = 0.01;" +
                "    float colorBOffset = -0.025;" +

                "    float time = mod(param.x, duration * 2.0);      " +
                "    float amplitude = abs(sin(time * (PI / duration)));" +

                "    float jitter = rand(vTextureCoordinates.y) * 2.0 - 1.0; " +
                "    bool needOffset = abs(jitter) < maxJitter * amplitude;" +

                "    float textureX = vTextureCoordinates.x + (needOffset ? jitter : (jitter * amplitude * 0.006));" +
                "    vec2 textureCoords = vec2(textureX, vTextureCoordinates.y);" +

                "    vec4 mask = texture2D(uTextureUnit, textureCoords);" +
                "    vec4 maskR = texture2D(uTextureUnit, textureCoords + vec2(colorROffset * amplitude, 0.0));" +
                "    vec4 maskB = texture2D(uTextureUnit, textureCoords + vec2(colorBOffset * amplitude, 0.0));" +
                "    gl_FragColor = vec4(maskR.r, mask.g, maskB.b, mask.a) * alpha;" +
            "}";

    /**
     * Shifts each column vertically by 0.5·sin(fract(timeParam)·2π + x), repeating every 1 unit of
     * timeParam. Lookups that leave [0,1] become transparent. For example, timeParam 0.25 at x = 0
     * gives a shift of 0.5, so y = 0.6 reads 1.1 and is cleared. The local max shadows the
     * built-in inside main.
     */
    public static final String FRAGMENT_SHADER_WAVE =
            "precision mediump float;" +
            "uniform sampler2D uTextureUnit;" +
            "uniform float timeParam;" +
            "varying vec2 vTextureCoordinates;" +

            "const float PI = 3.1415926;" +

            "void main () {" +
                "    float max = 0.5;" +
                "    float duration = 2.0;" +

                "    float progress = fract(timeParam) * duration * PI;" +
                "    float amplitude = sin(progress + vTextureCoordinates.x);" +
                "    float textureY = vTextureCoordinates.y + max * amplitude;" +
                "    vec4 color = texture2D(uTextureUnit, vec2(vTextureCoordinates.x, textureY));" +

                "    bool outOfRange = textureY > 1.0 || textureY < 0.0;" +
                "    if (outOfRange)" +
                "    {" +
                "        color = vec4(0,0,0,0);" +
                "    }" +

                "    gl_FragColor = color;" +
            "}";

    /**
     * Curls the page along a cone as param.x runs through 3 units. The angle falls from π/2 to 0
     * while the apex rises from 1 to 5. Each fragment is measured by its distance AT to the apex,
     * and its arc is unrolled to find realPoint. At percent 0, tan(π) ≈ 0, so realPoint.y = 1 + (1
     * − y) > 1 for y < 1, and those fragments keep the plain sample. Any realPoint outside [0,1]
     * falls back to the unmodified texture.
     */
    public static final String FRAGMENT_SHADER_SPRITE_PAGE_CONE =
            "precision mediump float;" +
            "varying vec2 vTextureCoordinates;" +
            "uniform sampler2D uTextureUnit;" +
            "uniform vec2 param;" +

            "const float CONE_APEX_START = 1.0;" +
            "const float CONE_APEX_END = 5.0;" +
            "const float PI = 3.141592653589793;" +
            "const float CONE_ANGLE_START = PI / 2.0;" +
            "const float DURATION = 3.0;" +

            "float getConeApex(float percent)" +
            "{" +
                "    return CONE_APEX_START + (CONE_APEX_END - CONE_APEX_START) * percent;" +
            "}" +

            "float getConeAngle(float percent)" +
            "{" +
                "    return CONE_ANGLE_START * (1.0 - percent);" +
            "}" +

            "void main(void)" +
            "{" +
                "    float percent = min(1.0, param.x / DURATION);" +
                "    float coneAngle = getConeAngle(percent);" +
                "    float coneApex = getConeApex(percent);" +

                "    vec3 curPoint = vec3(vTextureCoordinates.xy, 0);" +
                "    curPoint.z = tan(2.0 * coneAngle) * (coneApex - curPoint.y);" +

                "    float AT = sqrt(curPoint.x * curPoint.x + (curPoint.y - coneApex) * (curPoint.y - coneApex) + curPoint.z * curPoint.z);" +
                "    float SC = AT * sin(coneAngle);" +
                "    float angleSCT = asin(curPoint.x / SC);" +
                "    float arcST = angleSCT * SC;" +
                "    float angleSAP = arcST / AT;" +

                "    vec2 realPoint = vec2(AT * sin(angleSAP), coneApex + AT * cos(angleSAP));" +
                "    if (realPoint.x > 1.0 || realPoint.x < 0.0 || realPoint.y > 1.0 || realPoint.y < 0.0)" +
                "    {" +
                    "        gl_FragColor = texture2D(uTextureUnit, vTextureCoordinates);" +
                    "        return;" +
                "    }" +

                "    gl_FragColor = texture2D(uTextureUnit, realPoint);" +
            "}";

    /**
     * Folds the corner at (1,0). It moves along the quadratic curve (1,0) → (0, 0.5) → (−1, 2),
     * evaluated as nested lerps. The fold line is the perpendicular bisector from the corner to
     * the curve point P: slope delta = (1 − P.x)/P.y, intercept b. For example, at percent 0.5, P
     * = (0, 0.75), delta ≈ 1.333 and b ≈ −0.292. Triangle A, B, corner is cleared, and triangle A,
     * B, P shows the texture mirrored across the line. The strict > 0 side test leaves points on
     * an edge outside.
     */
    public static final String FRAGMENT_SHADER_SPRITE_PAGE_FOLD =
            "precision mediump float;" +
            "uniform sampler2D uTextureUnit;" +
            "varying vec2 vTextureCoordinates;" +
            "uniform float timeParam;" +

            "const float duration = 1.0;" +

            "const vec2 bezierMidPoint = vec2(0, 0.5);" +
            "const vec2 bezierEndPoint = vec2(-1, 2);" +

            "vec2 getBezierPoint(float time, vec2 startPoint, vec2 endPoint)" +
            "{" +
                "    return startPoint + (endPoint - startPoint) * time;" +
            "}" +

            "bool checkPointSameSide(vec2 a, vec2 b, vec2 la, vec2 lb)" +
            "{" +
                "    vec3 a_la = vec3(la.x - a.x, la.y - a.y, 0);" +
                "    vec3 a_lb = vec3(lb.x - a.x, lb.y - a.y, 0);" +

                "    vec3 b_la = vec3(la.x - b.x, la.y - b.y, 0);" +
                "    vec3 b_lb = vec3(lb.x - b.x, lb.y - b.y, 0);" +

                "    float zA = a_la.x * a_lb.y - a_la.y * a_lb.x;" +
                "    float zB = b_la.x * b_lb.y - b_la.y * b_lb.x;" +

                "    return zA * zB > 0.0;" +
            "}" +

            "bool checkPointInTriangle(vec2 p, vec2 a, vec2 b, vec2 c)" +
            "{" +
                "    bool sameSideAP = checkPointSameSide(p, a, b, c);" +
                "    bool sameSideBP = checkPointSameSide(p, b, a, c);" +
                "    bool sameSideCP = checkPointSameSide(p, c, b, a);" +

                "    return sameSideAP && sameSideBP && sameSideCP;" +
            "}" +

            "void main()" +
            "{" +
                "    float percent = min(1.0, timeParam / duration);" +

                "    vec2 step1Start = getBezierPoint(percent, vec2(1, 0), bezierMidPoint);" +
                "    vec2 step1End = getBezierPoint(percent, bezierMidPoint, bezierEndPoint);" +
                "    vec2 curBezierPoint = getBezierPoint(percent, step1Start, step1End);" +

                "    float delta = (1.0 - curBezierPoint.x) / curBezierPoint.y;" +
                "    vec2 crossPoint = vec2((curBezierPoint.x + 1.0) / 2.0, curBezierPoint.y / 2.0);" +
                "    float b = crossPoint.y - delta * crossPoint.x;" +
                "    vec2 triangleA = vec2(-b / delta, 0);" +
                "    vec2 triangleB = vec2(1, delta + b);" +

                "    vec4 color;" +

                "    if (checkPointInTriangle(vTextureCoordinates, triangleA, triangleB, vec2(1, 0)))" +
                "    {" +
                   "        color = vec4(0, 0, 0, 0);" +
                "    }" +
                "    else if (checkPointInTriangle(vTextureCoordinates, triangleA, triangleB, curBezierPoint))" +
                "    {" +
                   "        vec2 reflexPoint = vec2(" +
                       "            (vTextureCoordinates.x - delta * delta * vTextureCoordinates.x - 2.0 * delta * b + 2.0 * delta * vTextureCoordinates.y) / (delta * delta + 1.0), " +
                       "            (2.0 * delta * vTextureCoordinates.x + (delta * delta - 1.0) * vTextureCoordinates.y + 2.0 * b) / (delta * delta + 1.0)" +
                   "        );" +

                    "        color = texture2D(uTextureUnit, reflexPoint);" +
                "    }" +
                "    else" +
                "    {" +
                    "        color = texture2D(uTextureUnit, vTextureCoordinates);" +
                "    }" +

                "    gl_FragColor = color;" +
            "}";

    /**
     * Rolls the page onto a cylinder. param.x·100 is the travel, param.y the direction in degrees,
     * and param.zw the page size. initParam runs per fragment and sets the radius to min(size)/2π,
     * so one turn covers the shorter side, and startPos to the largest x any corner reaches after
     * rotation. For example, at angle 0, startPos = width. Past edgeX only a shadow alpha is
     * drawn. Between the centre and edgeX the cylinder's front or back face maps by arc length.
     * Back faces lighten by 30/255 and turn grey. The flat page gets a shadow of 0.25·(1 − sin),
     * fading to zero at MAX_SHADOW_OFF.
     */
    public static final String FRAGMENT_SHADER_SPRITE_PAGE_CYLINDER =
            "precision mediump float;" +
            "varying vec2 vTextureCoordinates;" +
            "uniform sampler2D uTextureUnit;" +
            "uniform vec4 param;" +

            "const float PI = 3.141592653589793;" +
            "const vec3 GV = vec3(0.2125, 0.7154, 0.0721);" +
            "const float LEFT_SHADOW_RATE_MAX = 0.25;" +

            "float CYLINDER_RADIUS, LIGHT_Z, MAX_SHADOW_ANGLE, MAX_SHADOW_OFF;" +

            "float s, c, startPos, speed;" +
            "mat2 rotate, rrotate;" +

            "vec2 getBaseUV(vec2 point)" +
            "{" +
                 "    return rrotate * point;" +
            "}" +

            "vec4 getRealColor(vec2 point)" +
            "{" +
               "    point = vec2(point.x / param.z, point.y / param.w);" +
                "    return texture2D(uTextureUnit, point);"+
            "}" +

            "float getShadowRate(float off)" +
            "{" +
                "    float angle = abs(PI * 0.5 * off / MAX_SHADOW_OFF);" +
                "    return (1.0 - sin(angle)) * LEFT_SHADOW_RATE_MAX;" +
            "}" +

            "float getLeftShadowRate(vec2 point)" +
            "{" +
                "    if (point.x <= param.z + MAX_SHADOW_OFF && point.x > param.z && point.y >= 0.0 && point.y < param.w)" +
                "    {" +
                    "        return getShadowRate(point.x - param.z);" +
                "    }" +
                "    else if (point.x >= -MAX_SHADOW_OFF && point.x < 0.0 && point.y >= 0.0 && point.y < param.w)" +
                "    {" +
                    "        return getShadowRate(-point.x);" +
                "    }" +
                "    else if (point.y <= param.w + MAX_SHADOW_OFF && point.y > param.w && point.x >= 0.0 && point.x < param.z)" +
                "    {" +
                    "        return getShadowRate(point.y - param.w);" +
                "    }" +
                "    else if (point.y >= -MAX_SHADOW_OFF && point.y < 0.0 && point.x >= 0.0 && point.x < param.z)" +
                "    {" +
                    "        return getShadowRate(-point.y);" +
                "    }" +
                "    else if (point.x <= param.z + MAX_SHADOW_OFF && point.x > param.z && point.y > param.w && point.y <= param.w + MAX_SHADOW_OFF)" +
                "    {" +
                    "        float diffX = point.x - param.z;" +
                    "        float diffY = point.y - param.w;" +
                    "        float dis = sqrt(diffX * diffX + diffY * diffY);" +
                    "        return getShadowRate(min(dis, MAX_SHADOW_OFF));" +
                "    }" +
                "    else if (point.x <= param.z + MAX_SHADOW_OFF && point.x > param.z && point.y < 0.0 && point.y >= -MAX_SHADOW_OFF)" +
                "    {" +
                    "        float diffX = point.x - param.z;" +
                    "        float dis = sqrt(diffX * diffX + point.y * point.y);" +
                    "        return getShadowRate(min(dis, MAX_SHADOW_OFF));" +
                "    }" +

                "    else if (point.x >= -MAX_SHADOW_OFF && point.x < 0.0 && point.y > param.w && point.y <= param.w + MAX_SHADOW_OFF)" +
                "    {" +
                    "        float diffY = point.y - param.w;" +
                    "        float dis = sqrt(point.x * point.x + diffY * diffY);" +
                    "        return getShadowRate(min(dis, MAX_SHADOW_OFF));" +
                "    }" +

                "    else if (point.x >= -MAX_SHADOW_OFF && point.x < 0.0 && point.y < 0.0 && point.y >= -MAX_SHADOW_OFF)" +
                "    {" +
                    "        float dis = sqrt(point.x * point.x + point.y * point.y);" +
                    "        return getShadowRate(min(dis, MAX_SHADOW_OFF));" +
                "    }" +

                "    return 0.0;" +
            "}" +

            "float getRightShadowRate(float edge, float max, vec2 point)" +
            "{" +
                "    float angle = PI * 0.5 * abs(point.x - edge) / max;" +
                "    return 0.0 + (1.0 - sin(angle)) * 0.5;" +
            "}" +

            "vec4 getRightShadowArea(float cylinderAngle, float cylinderCenter, float edge, vec2 point)" +
            "{" +
                "    float curMaxShadowOff = MAX_SHADOW_OFF;" +
                "    float curMaxShadowEdge = MAX_SHADOW_OFF + cylinderCenter + CYLINDER_RADIUS;" +

                "    float ty = CYLINDER_RADIUS * cos(cylinderAngle);" +
                "    float tx = CYLINDER_RADIUS * sin(cylinderAngle);" +

                "    if (cylinderAngle < MAX_SHADOW_ANGLE)" +
                "    {" +
                "        curMaxShadowOff = (tx + CYLINDER_RADIUS) * (CYLINDER_RADIUS - ty) / (LIGHT_Z - CYLINDER_RADIUS + ty);" +
                "        curMaxShadowEdge = cylinderCenter - CYLINDER_RADIUS + (tx + CYLINDER_RADIUS) * LIGHT_Z / (LIGHT_Z - CYLINDER_RADIUS + ty);" +
                "    }" +

                "    if (point.x > curMaxShadowEdge)" +
                "    {" +
                "        return vec4(0,0,0,0);" +
                "    }" +

                "    float shadow = getRightShadowRate(edge, curMaxShadowOff, point);" +
                "    return vec4(0,0,0,shadow);" +
            "}" +

            "vec4 getLeftShadowArea(vec2 base, vec2 point)" +
            "{" +
                "    vec4 color = getRealColor(base);" +
                "    float shadow = getLeftShadowRate(point);" +
                "    return vec4(color.rgb - shadow, color.a);" +
            "}" +

            "vec4 backSide(vec4 color)" +
            "{" +
                "    color.rgb += 30.0/255.0;" +
                "    float grayValue = dot(color.rgb, GV);" +
                "    return vec4(vec3(grayValue), color.a);" +
            "}" +

            "vec4 getArea1Color(float cylinderCenter, vec2 point)" +
            "{" +
                "    float curAngle = asin((point.x - cylinderCenter) / CYLINDER_RADIUS);" +
                "    bool isBack = false;" +
                "    float reflectX = (PI - curAngle) * CYLINDER_RADIUS + cylinderCenter;" +
                "    vec2 rPoint = vec2(reflectX, point.y);" +
                "    vec2 realPoint = getBaseUV(rPoint);" +
                "    vec2 shadowPoint = realPoint;" +

                "    if (realPoint.x <= param.z && realPoint.x >= 0.0 && realPoint.y <= param.w && realPoint.y >= 0.0)" +
                "    {" +
                "        isBack = true;" +
                "    }" +
                "    else" +
                "    {" +
                "        reflectX = curAngle * CYLINDER_RADIUS + cylinderCenter;" +
                "        rPoint = vec2(reflectX, point.y);" +
                "        realPoint = getBaseUV(rPoint);" +
                "    }" +

                "    vec4 color = getRealColor(realPoint);" +
                "    if (isBack)" +
                "    {" +
                "        color = backSide(color);" +
                "    }" +
                "    else" +
                "    {" +
                "        float shadow = getLeftShadowRate(shadowPoint);" +
                "        color = vec4(color.rgb - shadow, color.a);" +
                "    }" +
                "    return color;" +
            "}" +

            "vec4 getArea2Color(float cylinderCenter, vec2 point)" +
            "{" +
                "    float curAngle = asin((cylinderCenter - point.x) / CYLINDER_RADIUS);" +
                "    curAngle = PI + curAngle;" +
                "    float reflectX = curAngle * CYLINDER_RADIUS + cylinderCenter;" +
                "    vec2 rPoint = vec2(reflectX, point.y);" +
                "    vec2 base = getBaseUV(rPoint);" +

                "    if (base.x > param.z || base.x < 0.0 || base.y > param.w || base.y < 0.0)" +
                "    {" +
                "        return getLeftShadowArea(getBaseUV(point), base);" +
                "    }" +

                "    return backSide(getRealColor(base));" +
            "}" +

            "void initParam()" +
            "{" +
                "    float minRound = min(param.z, param.w);" +
                "    CYLINDER_RADIUS = minRound / 2.0 / PI;" +
                "    LIGHT_Z = minRound * 1.5;" +
                "    MAX_SHADOW_ANGLE = PI * 0.5 + 2.0 * atan(CYLINDER_RADIUS / (LIGHT_Z - CYLINDER_RADIUS));" +
                "    MAX_SHADOW_OFF = LIGHT_Z  * tan(MAX_SHADOW_ANGLE - PI * 0.5) - 2.0 * CYLINDER_RADIUS;" +

                "    float pageAngle = param.y / 180.0 * PI;" +
                "    s = sin(pageAngle);" +
                "    c = cos(pageAngle);" +

                "    rotate = mat2(" +
                "        c, s," +
                "        -s, c" +
                "    );" +
                "    rrotate = mat2(" +
                "        c, -s," +
                "        s, c" +
                "    );" +

                "    speed = param.x * 100.0;" +

                "    if (pageAngle <= PI * 0.5)" +
                "    {" +
                "        startPos = c * param.z;" +
                "        return;" +
                "    }" +
                "    else if (pageAngle <= PI)" +
                "    {" +
                "        startPos = 0.0;" +
                "        return;" +
                "    }" +
                "    else if (pageAngle <= PI * 1.5)" +
                "    {" +
                 "        startPos = -s * param.w;" +
                 "        return;" +
                "    }" +

               "    startPos = c * param.z - s * param.w;" +
           "}" +

           "void main(void)" +
            "{" +
                "    initParam();" +
                "    float cylinderCenter = startPos - speed;" +
                "    float cylinderAngle = speed / CYLINDER_RADIUS;" +

                "    float edgeX;" +

                "    if(cylinderAngle < PI / 2.0)" +
                "    {" +
                "        edgeX = cylinderCenter + CYLINDER_RADIUS * sin(cylinderAngle);" +
                "    }" +
                "    else" +
                "    {" +
                "        edgeX = cylinderCenter + CYLINDER_RADIUS;" +
                "    }" +

                "    vec2 point = vec2(vTextureCoordinates.x * param.z, vTextureCoordinates.y * param.w);" +
                "    point = rotate * point;" +
                "    if (point.x > edgeX)" +
                "    {" +
                "        gl_FragColor = getRightShadowArea(cylinderAngle, cylinderCenter, edgeX, point);" +
                "        return;" +
                "    }" +
                "    else if (point.x > cylinderCenter)" +
                "    {" +
                "        gl_FragColor = getArea1Color(cylinderCenter, point);" +
                "        return;" +
                "    }" +
                "    else if (point.x > cylinderCenter - CYLINDER_RADIUS)" +
                "    {" +
                "        gl_FragColor = getArea2Color(cylinderCenter, point);" +
                "        return;" +
                "    }" +

                "    vec4 color = texture2D(uTextureUnit, vTextureCoordinates);" +
                "    float reflectX = PI * 1.5 * CYLINDER_RADIUS + cylinderCenter;" +
                "    vec2 edgePoint = getBaseUV(vec2(reflectX, point.y));" +
                "    if (edgePoint.x > param.z || edgePoint.x < 0.0 || edgePoint.y > param.w || edgePoint.y < 0.0)" +
                "    {" +
                "        gl_FragColor = color;" +
                "        return;" +
                "    }" +

                "    float off = min(cylinderCenter - CYLINDER_RADIUS - point.x, MAX_SHADOW_OFF);" +
                "    float shadow = getShadowRate(off);" +
                "    gl_FragColor = vec4(color.rgb - shadow, color.a);" +
            "}";

}
