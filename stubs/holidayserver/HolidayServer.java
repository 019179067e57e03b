/*
 * Stand-in for the holiday server, which can't be had here: a small HTTP server on the JDK's own,
 * listening on this machine only. Home2Activity.initHolidaysFromServer asks it
 * GET /holidays?year=2026 and gets Kenya's public holidays of that year, computed by jollyday, as
 * a JSON array of {"date":1,"month":0,"event":"New Year's Day"}, the month 0-based. Not part of the app.
 */
package holidayserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import de.focus_shift.jollyday.core.Holiday;
import de.focus_shift.jollyday.core.HolidayManager;
import de.focus_shift.jollyday.core.ManagerParameters;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.Year;
import java.util.Comparator;
import java.util.Locale;

public class HolidayServer {
    /** Serves on the loopback address at the given port, the one in the app's holiday_server_url. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/holidays", HolidayServer::answer);
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        int status = 200;
        String body;
        try {
            if (query == null || !query.startsWith("year=")) {
                throw new NumberFormatException(query);
            }
            body = holidays(Integer.parseInt(query.substring("year=".length())));
        } catch (NumberFormatException e) {
            status = 400;
            body = "expected ?year=YYYY";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String holidays(int year) {
        StringBuilder json = new StringBuilder("[");
        HolidayManager.getInstance(ManagerParameters.create("ke")).getHolidays(Year.of(year)).stream()
                .sorted(Comparator.comparing(Holiday::getDate))
                .forEach(holiday -> {
                    LocalDate date = holiday.getDate();
                    String event = holiday.getDescription(Locale.ENGLISH).replace("\\", "\\\\").replace("\"", "\\\"");
                    json.append(json.length() > 1 ? "," : "").append(String.format(
                            "{\"date\":%d,\"month\":%d,\"event\":\"%s\"}", date.getDayOfMonth(), date.getMonthValue() - 1, event));
                });
        return json.append(']').toString();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        start(port);
        System.out.println("holiday server: http://127.0.0.1:" + port + "/holidays?year=YYYY");
    }
}
