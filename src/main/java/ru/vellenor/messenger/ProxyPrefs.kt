package ru.vellenor.messenger

// The saved proxy as JVM properties: "host:port" or "http://host:port" for HTTP and HTTPS,
// "socks5://host:port" for SOCKS, "" for none.
object ProxyPrefs {
  fun apply(spec: String) {
    val http = listOf("http.proxy", "https.proxy")
    for (p in http + "socksProxy") {
      System.clearProperty(p + "Host")
      System.clearProperty(p + "Port")
    }
    if (spec.isEmpty()) return
    val hostPort = spec.substringAfter("://")
    for (p in if (spec.startsWith("socks5://")) listOf("socksProxy") else http) {
      System.setProperty(p + "Host", hostPort.substringBeforeLast(':'))
      System.setProperty(p + "Port", hostPort.substringAfterLast(':'))
    }
  }
}
