// Stand-in for the app's REST backend, which cannot be had here: a small working server on the
// JDK's HTTP server for the five routes of api/Route.kt, seeded from stubs/data.json. Tests start
// it in-process; `main` serves it on a port (README).
package stubs

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonSyntaxException
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class ApiStub(dataFile: File = File("stubs/data.json")) {
    class Dealer(var nama_dealer: String, var alamat_dealer: String)
    class Delivery(
        var kd_transaksi: String, var tgl_transaksi: String, var status: String,
        var penerima: String, var dealer: Dealer
    )
    class Driver(
        var email: String, var password: String, var nama: String, var posisi: String,
        var status_kerja: String, var deliveries: MutableList<Delivery>, var koordinat: String?
    )
    private class Seed(val drivers: List<Driver>)

    private val gson = Gson()
    val drivers: List<Driver> = gson.fromJson(dataFile.readText(), Seed::class.java).drivers
    private val tokens = ConcurrentHashMap<String, Driver>()
    private lateinit var server: HttpServer

    /** Serves on the loopback address; port 0 takes a free one. Returns the base URL. */
    fun start(port: Int = 0): String {
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        server.createContext("/") { exchange -> exchange.use { answer(it) } }
        server.start()
        return "http://127.0.0.1:${server.address.port}/"
    }

    fun stop() = server.stop(0)

    fun driver(email: String) = drivers.first { it.email == email }

    private fun answer(exchange: HttpExchange) {
        val (code, body) = try {
            route(exchange)
        } catch (e: JsonSyntaxException) {
            400 to fail("Bad Request", "Body bukan JSON")
        }
        val bytes = gson.toJson(body).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun route(exchange: HttpExchange): Pair<Int, Any> {
        val path = exchange.requestURI.path.trimStart('/')
        val post = exchange.requestMethod == "POST"
        if (POSTED[path] != post) return 404 to fail("Not Found", "Route tidak ditemukan")
        val body = if (post) {
            gson.fromJson(exchange.requestBody.reader().readText(), JsonObject::class.java) ?: JsonObject()
        } else JsonObject()
        if (path == "login") return login(body)
        val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        val driver = tokens[token ?: ""] ?: return 401 to fail("Unauthorized", "Token tidak valid")
        return when (path) {
            "detail-user" -> 200 to ok(user(driver))
            "riwayat-ekspedisi" -> 200 to ok(driver.deliveries)
            "update-lokasi" -> updateLokasi(driver, text(body, "koordinat"))
            else -> scan(driver, path == "scan-in", text(body, "kd_transaksi"))
        }
    }

    private fun login(body: JsonObject): Pair<Int, Any> {
        val driver = drivers.firstOrNull { it.email == text(body, "email") }
        if (driver == null || driver.password != text(body, "password")) {
            return 401 to fail("Login gagal", "Email atau password salah")
        }
        val token = UUID.randomUUID().toString()
        tokens[token] = driver
        return 200 to ok(user(driver)) + ("token" to token)
    }

    // A scan records itself on the delivery's status and sets the driver at work (in) or off (out).
    private fun scan(driver: Driver, masuk: Boolean, kode: String?): Pair<Int, Any> {
        val delivery = driver.deliveries.firstOrNull { it.kd_transaksi == kode }
            ?: return 404 to fail("Not Found", "Kode transaksi $kode tidak ditemukan")
        delivery.status = if (masuk) "Dalam Perjalanan" else "Terkirim"
        driver.status_kerja = if (masuk) "yes" else "no"
        return 200 to ok(delivery) + ("message" to "Scan ${if (masuk) "masuk" else "keluar"} berhasil")
    }

    private fun updateLokasi(driver: Driver, koordinat: String?): Pair<Int, Any> {
        if (koordinat == null || !KOORDINAT.matches(koordinat)) {
            return 400 to fail("Bad Request", "Koordinat harus berbentuk lat,lng")
        }
        driver.koordinat = koordinat
        return 200 to mapOf("status" to "sukses", "message" to "Lokasi diperbarui")
    }

    private fun text(body: JsonObject, key: String) =
        body.get(key)?.takeIf { it.isJsonPrimitive }?.asString

    private fun user(driver: Driver) = mapOf(
        "nama" to driver.nama, "email" to driver.email,
        "posisi" to driver.posisi, "status_kerja" to driver.status_kerja
    )

    private fun ok(data: Any) = mapOf("status" to "sukses", "data" to data)

    private fun fail(status: String, message: String) = mapOf("status" to status, "message" to message)

    companion object {
        // Each route and whether it takes POST (true) or GET (false).
        private val POSTED = mapOf(
            "login" to true, "detail-user" to false, "riwayat-ekspedisi" to false,
            "scan-in" to true, "scan-out" to true, "update-lokasi" to true
        )
        private val KOORDINAT = Regex("-?\\d{1,2}(\\.\\d+)?,-?\\d{1,3}(\\.\\d+)?")
    }
}

fun main(args: Array<String>) {
    println("API stand-in at " + ApiStub().start(args.firstOrNull()?.toInt() ?: 8080))
}
