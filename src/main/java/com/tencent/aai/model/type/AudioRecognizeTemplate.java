/*
 * Recognition options sent as the engine_model_type, res_type and result_text_format query values.
 */
package com.tencent.aai.model.type;

public record AudioRecognizeTemplate(int engineModelType, int resType, int resultTextFormat) {
}
