package cn.talnotix.renrenli.entities

/**
 * 支付宝支付结果: reads the result string of PayTask.pay, which has the form
 * "resultStatus={9000};memo={...};result={...}".
 */
class PayResult(rawResult: String) {
    /**
     * The value inside the braces of "resultStatus={...}"; empty when the string has none.
     */
    val resultStatus: String = rawResult.split(";")
            .map { it.trim() }
            .firstOrNull { it.startsWith("resultStatus=") }
            ?.substringAfter("={")?.substringBeforeLast("}") ?: ""
}
