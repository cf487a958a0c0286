/*
 * A plain stand-in for the Neuroshima Hex Online game server, so the client's jobs run on this machine:
 * the real server is not to be had. It speaks the client's protocol (the 4-digit framing, command id 0 for
 * replies and 1 for pushes), keeps accounts, the lobby, games, turns, hands, the board and hit points in
 * memory, and relays moves between the players and observers of a game. It applies no battle rules:
 * a battle is announced and ended, not resolved.
 *
 * Run:   java -Dfile.encoding=UTF-8 stubs/standin/StandInServer.java [port]   (port 3933 by default)
 * Tests: StandInServer.start(port) ... close()
 * Every frame received is printed as "<nick> -> <text>", every frame sent (but PING) as "<nick> <- <text>".
 */
package standin;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

public class StandInServer {
    static final String SEP = "\u25a0", ITEM = "\u2022", END = "\u00f7";
    static final String CLOSE = new String("close"); // writer-queue marker, compared by identity
    static final int MAX_FRAME = 9999;                // the client's reader parses 4 length digits
    static final int RANDOM = 0, OBS = 13, START_HQ_HP = 20, POINTS_MODE = 1, PING_EVERY_MS = 10_000;
    // game states
    static final int WAITING = 1, RUNNING = 2, FINAL_ROUND = 4, FINISHED = 5;
    // player states
    static final int IN_GAME = 1, IN_LOBBY = 2, READY = 3, HQ_DESTROYED = 7;

    static class Account {
        String nick, password;
        int id, games, wins, losses;
    }

    /** A logged-in connection. */
    static class Session {
        final Socket socket;
        final Account acc;
        final BlockingQueue<String> out = new LinkedBlockingQueue<>(); // whole writes, in order
        boolean ready;      // the client's first frame came: pushes may start
        boolean gone;
        Game game;          // the game this client is in (waiting room, playing or watching)
        int watching = -1;  // the game selected in the lobby
        String replyTo;     // the nick /r answers
        long pingSentAt;
        int ping;

        Session(Socket socket, Account acc) {
            this.socket = socket;
            this.acc = acc;
        }
    }

    /** A player or observer of a game; left players stay listed (state 2) so seats keep their order. */
    static class Member {
        final Account acc;
        Session s;
        int fraction, team, state = IN_GAME, points, hqhp = START_HQ_HP, tokensLeft;
        final int[] hand = {-1, -1, -1};
        boolean creator, relay, hadHQTurn, counted;

        Member(Session s, int fraction) {
            this.s = s;
            this.acc = s.acc;
            this.fraction = fraction;
        }

        boolean obs() {
            return fraction == OBS;
        }

        boolean alive() {
            return !obs() && state == IN_GAME && s != null;
        }
    }

    /** A token on the board, as the players' PLACE and INFLICTWOUND frames describe it. */
    static class Tok {
        int x, y, dir, hp, owner;
        boolean hq;
    }

    static class Game {
        int id, creatorID, nPlayers, mode, turnTime, state = WAITING, normalTurns, finalTurnsLeft;
        String name, password;
        boolean teamplay, randomFractions, priv, friendly, duplicates, standard, babel, duel, finalRound;
        List<Member> members = new ArrayList<>();
        final Map<Integer, Tok> board = new LinkedHashMap<>();
        Member mover, pusher, pushed;
    }

    final Object lock = new Object(); // guards all the state below
    final ServerSocket serverSocket;
    final Set<Socket> sockets = ConcurrentHashMap.newKeySet();
    final Map<String, Account> accounts = new LinkedHashMap<>();
    final List<Session> sessions = new ArrayList<>();
    final Map<Integer, Game> games = new LinkedHashMap<>(); // finished games stay, unlisted
    final Random random = new Random();
    int nextPlayerID = 1, nextGameID = 1;
    String topic;
    volatile boolean closed;
    Thread acceptThread, pinger;

    StandInServer(int port) throws IOException {
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
    }

    /** Starts a server on daemon threads; port 0 picks a free port (see {@link #port()}). */
    public static StandInServer start(int port) throws IOException {
        StandInServer server = new StandInServer(port);
        server.acceptThread = daemon("standin-accept", server::acceptLoop);
        server.pinger = daemon("standin-ping", server::pingLoop);
        return server;
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    /** Stops accepting and closes every client socket. */
    public void close() {
        closed = true;
        closeQuietly(serverSocket);
        for (Socket socket : sockets) closeQuietly(socket);
        if (pinger != null) pinger.interrupt();
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 3933);
        log("Neuroshima Hex Online stand-in server listening on port " + server.port());
        server.acceptThread.join();
    }

    // ------------------------------------------------------------------ connections

    void acceptLoop() {
        while (!closed) {
            try {
                Socket socket = serverSocket.accept();
                sockets.add(socket);
                daemon("standin-conn", () -> serve(socket));
            } catch (IOException e) {
                if (!closed) log("accept failed: " + e);
                if (serverSocket.isClosed()) return;
            }
        }
    }

    void pingLoop() {
        while (!closed) {
            try {
                Thread.sleep(PING_EVERY_MS);
            } catch (InterruptedException e) {
                return;
            }
            synchronized (lock) {
                for (Session s : sessions) {
                    if (s.ready && s.pingSentAt == 0) { // one PING at a time per client
                        s.pingSentAt = System.nanoTime();
                        push(s, "PING");
                    }
                }
            }
        }
    }

    /** Reads one connection: its first, unframed message decides what it is (LOGIN, REGISTER or BUGREPORT). */
    void serve(Socket socket) {
        Session s = null;
        try {
            socket.setTcpNoDelay(true);
            Reader in = new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8);
            StringBuilder buf = new StringBuilder();
            char[] chars = new char[8192];
            socket.setSoTimeout(30_000);
            while (!firstMessageComplete(buf)) {
                int n = in.read(chars);
                if (n < 0) return;
                buf.append(chars, 0, n);
            }
            String first = buf.toString();
            buf.setLength(0);
            if (first.startsWith("BUGREPORT" + SEP)) {
                socket.setSoTimeout(500); // no terminator: read until the connection goes idle
                try {
                    for (int n; (n = in.read(chars)) >= 0; ) first += new String(chars, 0, n);
                } catch (SocketTimeoutException idle) {
                    // the whole report is in
                }
                log("BUGREPORT -> " + first);
                writeRaw(socket, "OK");
                return;
            }
            if (first.startsWith("REGISTER" + SEP)) {
                writeRaw(socket, register(first));
                return;
            }
            if (!first.startsWith("LOGIN" + SEP)) {
                log("unknown first message, connection closed: " + first);
                return;
            }
            s = login(socket, first);
            if (s == null) return;
            socket.setSoTimeout(0);
            for (int n; (n = in.read(chars)) >= 0; ) {
                buf.append(chars, 0, n);
                for (int end; (end = buf.indexOf(END)) >= 0; ) {
                    String piece = buf.substring(0, end);
                    buf.delete(0, end + 1);
                    onFrame(s, piece);
                }
            }
        } catch (IOException e) {
            // connection lost: handled below
        } finally {
            if (s != null) {
                synchronized (lock) {
                    logout(s);
                }
            }
            closeQuietly(socket);
            sockets.remove(socket);
        }
    }

    static boolean firstMessageComplete(StringBuilder buf) {
        String t = buf.toString();
        if (t.startsWith("LOGIN" + SEP) || t.startsWith("REGISTER" + SEP)) {
            int k = -1; // complete once the 5th field (the language) has begun
            for (int i = 0; i < 4 && (k = t.indexOf(SEP, k + 1)) >= 0; i++) ;
            return k >= 0 && k + 1 < t.length();
        }
        return t.length() >= ("BUGREPORT" + SEP).length();
    }

    /** One frame: LLLL■payload■id, the ÷ already cut off. The length digits run up to the first ■. */
    void onFrame(Session s, String piece) {
        int first = piece.indexOf(SEP), last = piece.lastIndexOf(SEP);
        int id = first > 0 && last > first ? num(piece.substring(last + 1)) : -1;
        if (id < 0) {
            log(s.acc.nick + " -> malformed frame ignored: " + piece);
            return;
        }
        if (num(piece.substring(0, first)) != piece.length())
            log(s.acc.nick + " -> (length field does not match " + piece.length() + " chars)");
        String payload = piece.substring(first + 1, last);
        synchronized (lock) {
            log(s.acc.nick + " -> " + payload);
            try {
                handle(s, payload);
            } catch (RuntimeException e) {
                log("error handling " + payload + ": " + e);
                e.printStackTrace();
            }
        }
    }

    String register(String message) {
        String[] c = message.split(SEP, -1);
        String nick = arg(c, 1), password = arg(c, 2);
        log("REGISTER -> " + nick);
        if (!validName(nick) || !validName(password))
            return "Nick and password need 3 to 25 characters, without spaces or special characters.";
        synchronized (lock) {
            if (accounts.containsKey(nick)) return "The nick " + nick + " is already taken.";
            Account a = new Account();
            a.nick = nick;
            a.password = password;
            a.id = nextPlayerID++;
            accounts.put(nick, a);
            return "OK";
        }
    }

    /** Answers LOGIN: OK■pid■nick alone (pushes wait for the client's first frame), or the reason and close. */
    Session login(Socket socket, String message) throws IOException {
        String[] c = message.split(SEP, -1);
        String nick = arg(c, 1), password = arg(c, 2), refusal;
        log("LOGIN -> " + nick);
        synchronized (lock) {
            Account a = accounts.get(nick);
            if (a == null) refusal = "Unknown nick " + nick + ": register it first.";
            else if (!a.password.equals(password)) refusal = "Wrong password for " + nick + ".";
            else if (sessionOf(nick) != null) refusal = "The nick " + nick + " is already logged in.";
            else {
                Session s = new Session(socket, a);
                sessions.add(s);
                daemon("standin-writer-" + nick, () -> writeLoop(s));
                s.out.add("OK" + SEP + a.id + SEP + a.nick);
                lobbyChanged(); // the others see the new player; s is not ready, so it gets nothing yet
                return s;
            }
        }
        writeRaw(socket, refusal);
        return null;
    }

    void logout(Session s) {
        if (s.gone) return;
        if (s.game != null) leaveGame(s);
        s.gone = true;
        s.out.add(CLOSE);
        sessions.remove(s);
        log(s.acc.nick + " logged out");
        lobbyChanged();
    }

    void writeLoop(Session s) {
        try {
            OutputStream os = s.socket.getOutputStream();
            for (String text; (text = s.out.take()) != CLOSE; ) {
                os.write(text.getBytes(StandardCharsets.UTF_8));
                os.flush();
            }
        } catch (IOException | InterruptedException e) {
            // the reader notices the closed socket
        }
        closeQuietly(s.socket);
    }

    static void writeRaw(Socket socket, String text) throws IOException {
        OutputStream os = socket.getOutputStream();
        os.write(text.getBytes(StandardCharsets.UTF_8));
        os.flush();
        log("<- " + text);
    }

    // ------------------------------------------------------------------ sending

    static String frame(String payload, int id) {
        String tail = SEP + id;
        if (payload.length() + 5 + tail.length() > MAX_FRAME) payload = payload.substring(0, MAX_FRAME - 5 - tail.length());
        return String.format(Locale.ROOT, "%04d", payload.length() + 5 + tail.length()) + SEP + payload + tail + END;
    }

    /** Queues the frames as one write, so frames that belong together are never split. */
    void send(Session s, int id, String... payloads) {
        if (s == null || s.gone || !s.ready) return;
        StringBuilder text = new StringBuilder();
        for (String p : payloads) {
            text.append(frame(p, id));
            if (!p.equals("PING")) log(s.acc.nick + " <- " + p);
        }
        s.out.add(text.toString());
    }

    void reply(Session s, String... payloads) {
        send(s, 0, payloads);
    }

    void push(Session s, String... payloads) {
        send(s, 1, payloads);
    }

    /** The members who get the game's frames: everyone in a waiting room, and in a game all but observers
     *  who have not yet finished loading the game image. */
    List<Member> audience(Game g) {
        List<Member> list = new ArrayList<>();
        for (Member m : g.members) if (m.s != null && (g.state == WAITING || m.relay)) list.add(m);
        return list;
    }

    void toAudience(Game g, Session except, String... payloads) {
        for (Member m : audience(g)) if (m.s != except) push(m.s, payloads);
    }

    String serverLine(String text) {
        return "CHAT" + SEP + ITEM + "SERVER" + SEP + "SERVER" + SEP + text;
    }

    List<Session> lobby() {
        List<Session> list = new ArrayList<>();
        for (Session s : sessions) if (s.game == null) list.add(s);
        return list;
    }

    /** Games or logged players changed: the lobby clients get both lists. */
    void lobbyChanged() {
        String gamesList = gamesList(), loggedList = loggedList();
        for (Session s : lobby()) {
            push(s, "UPDATEGAMESLIST", gamesList);
            push(s, "UPDATELOGGEDPLAYERSLIST", loggedList);
        }
    }

    /** The players list of g changed: its audience and the lobby clients watching it get it. */
    void playersChanged(Game g) {
        toAudience(g, null, "UPDATEPLAYERSLIST", playersList(g));
        watchersChanged(g);
    }

    void watchersChanged(Game g) {
        for (Session s : lobby()) {
            if (s.watching != g.id) continue;
            push(s, "UPDATEPLAYERSLIST", g.state == FINISHED ? "EMPTY" : playersList(g));
            if (g.state == FINISHED) s.watching = -1;
        }
    }

    /** The game changed (join, leave, ready, team): members, watchers and the lobby are told. */
    void gameChanged(Game g, Session except) {
        String players = playersList(g);
        toAudience(g, except, "UPDATEGAMEINFO", gameEntry(g), players, "UPDATEPLAYERSLIST", players);
        watchersChanged(g);
        lobbyChanged();
    }

    // ------------------------------------------------------------------ wire records

    static String rec(Object... fields) {
        StringBuilder sb = new StringBuilder();
        for (Object f : fields) sb.append(sb.length() == 0 ? "" : SEP).append(f);
        return sb.toString();
    }

    /** Entries joined by •, EMPTY for none; whole entries only, so the frame stays under 9999 chars. */
    static String list(List<String> entries) {
        StringBuilder sb = new StringBuilder();
        for (String e : entries) {
            if (sb.length() + e.length() + 1 > MAX_FRAME - 20) break;
            sb.append(sb.length() == 0 ? "" : ITEM).append(e);
        }
        return sb.length() == 0 ? "EMPTY" : sb.toString();
    }

    /** Game, 18 fields (DESIGN.md). */
    String gameEntry(Game g) {
        int observers = 0;
        for (Member m : g.members) if (m.obs()) observers++;
        return rec(g.name, g.id, g.state, g.nPlayers, seats(g).size(), g.creatorID, observers, g.teamplay, g.mode,
                g.randomFractions, g.turnTime, g.priv, g.friendly, g.duplicates, g.standard, g.babel, g.duel,
                g.priv && !g.password.isEmpty() ? g.password : "-");
    }

    /** Player, 11 fields: nick, id, fraction, team, state, points, HQHP, ping, tokensLeft, isCreator, vip. */
    String playerEntry(Member m) {
        return rec(m.acc.nick, m.acc.id, m.fraction, m.team, m.state, m.points, m.hqhp, m.s == null ? 0 : m.s.ping,
                m.tokensLeft, m.creator ? 1 : 0, 0);
    }

    String playersList(Game g) {
        List<String> entries = new ArrayList<>();
        for (Member m : g.members) entries.add(playerEntry(m));
        return list(entries);
    }

    String gamesList() {
        List<String> entries = new ArrayList<>();
        for (Game g : games.values()) if (g.state != FINISHED) entries.add(gameEntry(g));
        return list(entries);
    }

    /** Logged players: in the lobby state 2 and fraction RANDOM (drawn black), in a game state 1 and its army. */
    String loggedList() {
        List<String> entries = new ArrayList<>();
        for (Session s : sessions) {
            Member m = member(s.game, s);
            entries.add(rec(s.acc.nick, s.acc.id, m == null ? RANDOM : m.fraction, 0, m == null ? IN_LOBBY : IN_GAME,
                    0, 0, s.ping, 0, 0, 0));
        }
        return list(entries);
    }

    /** Game image for an observer: the hands of the seats in list order, then the board tokens. */
    String image(Game g) {
        List<String> entries = new ArrayList<>();
        for (Member m : seats(g)) entries.add(rec(m.tokensLeft, m.hand[0], m.hand[1], m.hand[2]));
        g.board.forEach((id, t) -> entries.add(rec(id, t.hp, false, false, t.dir, t.x, t.y)));
        return String.join(ITEM, entries);
    }

    // ------------------------------------------------------------------ requests and messages

    void handle(Session s, String text) {
        String[] c = text.split(SEP, -1);
        boolean firstFrame = !s.ready;
        s.ready = true;
        Game g = games.get(num(arg(c, 2)));
        switch (c[0]) {
            case "OK" -> { // the answer to PING
                if (s.pingSentAt != 0) s.ping = (int) ((System.nanoTime() - s.pingSentAt) / 1_000_000);
                s.pingSentAt = 0;
            }
            case "GIVEGAMESLIST" -> {
                reply(s, gamesList());
                if (arg(c, 2).equals("true")) { // the lobby (re)opened: its logged players panel starts empty
                    if (s.game != null) leaveGame(s);
                    push(s, "UPDATELOGGEDPLAYERSLIST", loggedList());
                    if (firstFrame && topic != null) push(s, serverLine("Topic: " + topic));
                }
            }
            case "GIVELOGGEDPLAYERSLIST" -> reply(s, loggedList());
            case "SETWATCHINGGAME" -> {
                s.watching = g == null || g.state == FINISHED ? -1 : g.id;
                reply(s, s.watching < 0 ? "EMPTY" : playersList(g));
            }
            case "CLEARWATCHINGGAME" -> s.watching = -1;
            case "GETGAMEINFO" -> {
                if (g == null) reply(s, "EMPTY"); // the client then reads no players frame
                else reply(s, gameEntry(g), playersList(g));
            }
            case "CREATEGAME" -> createGame(s, c);
            case "JOIN" -> join(s, g, num(arg(c, 3)));
            case "READY", "NOTREADY" -> setReady(s, c[0].equals("READY"));
            case "CHANGETEAM" -> changeTeam(s, c);
            case "LEAVEGAME" -> {
                if (s.game != null && s.game == g) leaveGame(s);
            }
            case "DISCONNECT" -> logout(s);
            case "CHAT" -> chat(s, c);
            case "GIVESTATS" -> {
                Account a = accounts.get(arg(c, 2));
                reply(s, a == null ? "NOTFOUND" : "OK" + SEP + a.nick + ": " + a.games + " games, " + a.wins
                        + " wins, " + a.losses + " losses");
            }
            case "GIVEPING" -> {
                Session other = sessionOf(arg(c, 2));
                reply(s, other == null ? "NOTLOGGED" : "OK" + SEP + other.ping);
            }
            case "GIVETOP10" -> reply(s, "OK" + SEP + top10());
            case "SETTOPIC" -> {
                topic = rest(c, 2);
                reply(s, "OK" + SEP + "Topic set: " + topic);
                for (Session other : lobby()) if (other != s) push(other, serverLine("Topic: " + topic));
            }
            case "GIVEGAMEIMAGE" -> reply(s, g == null ? "0" + SEP + "-1" + SEP + "-1" + SEP + "-1" : image(g));
            case "DONE" -> { // an observer has loaded the image: relay to it from now on
                Member m = member(s.game, s);
                if (m != null && !m.relay) {
                    m.relay = true;
                    toAudience(s.game, s, "UPDATEPLAYERSLIST", playersList(s.game));
                }
            }
            case "MAKEAVAIABLE", "MAKEUNAVAIABLE", "PLACE", "UNPLACE", "INFLICTWOUND", "PUSH", "FINISHPUSHING",
                 "ENDOFTOKENS", "TURNFINISHED", "FOCUS" -> gameMove(s, c, text);
            default -> { } // anything else (e.g. battle answers) gets no reply
        }
    }

    String top10() {
        List<Account> list = new ArrayList<>(accounts.values());
        list.sort(Comparator.comparingInt((Account a) -> -a.wins).thenComparingInt(a -> a.losses));
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < Math.min(10, list.size()); i++) {
            Account a = list.get(i);
            sb.append("\n").append(i + 1).append(". ").append(a.nick).append(": ").append(a.wins).append(" wins, ")
                    .append(a.losses).append(" losses, ").append(a.games).append(" games");
        }
        return sb.toString();
    }

    void chat(Session s, String[] c) {
        String nick = s.acc.nick, from = "CHAT" + SEP + s.acc.id + SEP + nick + SEP;
        switch (arg(c, 2)) {
            case "MAIN" -> {
                String text = clip(rest(c, 3));
                for (Session other : lobby()) if (other != s) push(other, from + text);
            }
            case "GAME" -> {
                if (s.game != null && s.game.id == num(arg(c, 3))) toAudience(s.game, s, from + clip(rest(c, 4)));
            }
            case "MSG" -> {
                Session to = sessionOf(arg(c, 3));
                if (to == null) {
                    push(s, serverLine(arg(c, 3) + " is not logged in."));
                } else {
                    push(to, from + "[private] " + clip(rest(c, 4)));
                    to.replyTo = nick;
                }
            }
            case "REPLY" -> {
                Session to = s.replyTo == null ? null : sessionOf(s.replyTo);
                String text = clip(rest(c, 3));
                if (to == null) {
                    push(s, serverLine("Nobody to reply to."));
                } else {
                    push(to, from + "[private] " + text);
                    to.replyTo = nick;
                    push(s, serverLine("to " + to.acc.nick + ": " + text)); // the client shows nothing itself
                }
            }
            case "ALERT" -> {
                Session to = sessionOf(arg(c, 3));
                if (to == null) push(s, serverLine(arg(c, 3) + " is not logged in."));
                else push(to, "ALERT" + SEP + nick);
            }
            default -> { }
        }
    }

    // ------------------------------------------------------------------ games: lobby and waiting room

    /** CREATEGAME■pid■name■nPlayers■fractionID■teamplay■mode■turnTime■privGame■privGamePassword■friendly■
     *  duplicates■standardArmies■babelArmies■duelArmies → OK■gameID or NO■reason. */
    void createGame(Session s, String[] c) {
        Game g = new Game();
        g.name = arg(c, 2);
        g.nPlayers = num(arg(c, 3));
        int fraction = num(arg(c, 4));
        g.teamplay = bool(c, 5) && g.nPlayers == 4;
        g.mode = num(arg(c, 6));
        g.turnTime = num(arg(c, 7));
        g.priv = bool(c, 8);
        g.password = g.priv && !arg(c, 9).equals("null") ? arg(c, 9) : "";
        g.friendly = bool(c, 10);
        g.duplicates = bool(c, 11);
        g.standard = bool(c, 12);
        g.babel = bool(c, 13);
        g.duel = bool(c, 14);
        g.randomFractions = fraction == RANDOM;
        String refusal = null;
        if (c.length < 15) refusal = "Bad CREATEGAME request.";
        else if (!validName(g.name)) refusal = "The game's name needs 3 to 25 characters, without spaces or special characters.";
        else if (g.nPlayers < 2 || g.nPlayers > 4) refusal = "A game has 2 to 4 players.";
        else if (g.mode < 0 || g.mode > 2) refusal = "Unknown game mode.";
        else if (g.turnTime <= 0) refusal = "Bad turn time.";
        else if (armies(g).size() < g.nPlayers) refusal = "The chosen army sets have fewer armies than players.";
        else if (fraction != RANDOM && fraction != OBS && !armies(g).contains(fraction))
            refusal = "This army is not in the chosen army sets.";
        if (refusal != null) {
            reply(s, "NO" + SEP + refusal);
            return;
        }
        if (s.game != null) leaveGame(s);
        g.id = nextGameID++;
        g.creatorID = s.acc.id;
        games.put(g.id, g);
        Member m = addMember(g, s, fraction == RANDOM ? freeArmy(g) : fraction);
        m.creator = true;
        reply(s, "OK" + SEP + g.id);
        lobbyChanged();
    }

    /** JOIN■pid■gid■fractionID: a free army, RANDOM (a free army of the game's sets) or OBS. */
    void join(Session s, Game g, int fraction) {
        String refusal = null;
        if (g == null || g.state == FINISHED) refusal = "This game no longer exists.";
        else if (s.game == g) refusal = "You are already in this game.";
        else if (g.state != WAITING && fraction != OBS) refusal = "The game has started: join it as an observer.";
        else if (fraction != OBS && seats(g).size() >= g.nPlayers) refusal = "The game is full.";
        else if (fraction == RANDOM && (fraction = freeArmy(g)) < 0) refusal = "No army is left in this game.";
        else if (fraction != OBS && !armies(g).contains(fraction)) refusal = "This army is not played in this game.";
        else if (fraction != OBS && taken(g, fraction)) refusal = "This army is already taken.";
        if (refusal != null) {
            reply(s, "NO" + SEP + refusal);
            return;
        }
        if (s.game != null) leaveGame(s);
        Member m = addMember(g, s, fraction);
        reply(s, "OK");
        if (g.state == WAITING) {
            gameChanged(g, s);
        } else {
            m.relay = false; // a running game's frames reach the observer after its DONE
            lobbyChanged();
        }
    }

    Member addMember(Game g, Session s, int fraction) {
        Member m = new Member(s, fraction);
        m.relay = true;
        if (m.obs()) m.team = 0;
        else if (!g.teamplay) m.team = s.acc.id; // every player is its own side
        else m.team = teamSize(g, 1) <= teamSize(g, 2) ? 1 : 2;
        g.members.add(m);
        s.game = g;
        s.watching = -1;
        return m;
    }

    void setReady(Session s, boolean ready) {
        Game g = s.game;
        Member m = member(g, s);
        if (m == null || m.obs() || g.state != WAITING) return;
        m.state = ready ? READY : IN_GAME;
        gameChanged(g, null);
        List<Member> seats = seats(g);
        if (seats.size() == g.nPlayers && seats.stream().allMatch(p -> p.state == READY)) startGame(g);
    }

    /** CHANGETEAM■pid■playerID (to the other team) or CHANGETEAM■pid■id1■id2 (swap) → exactly OK, or the reason. */
    void changeTeam(Session s, String[] c) {
        Game g = s.game;
        Member me = member(g, s), a = seatOf(g, num(arg(c, 2))), b = c.length > 3 ? seatOf(g, num(arg(c, 3))) : null;
        String refusal = null;
        if (me == null || g.state != WAITING || !g.teamplay) refusal = "Teams change only in a team game's waiting room.";
        else if (!me.creator) refusal = "Only the game's creator changes the teams.";
        else if (a == null || (c.length > 3 && b == null)) refusal = "Only players (not observers) of this game have a team.";
        else if (b == null && teamSize(g, 3 - a.team) >= 2) refusal = "The other team is full.";
        else if (b != null && a.team == b.team) refusal = "These two players are in the same team.";
        if (refusal != null) {
            reply(s, refusal);
            return;
        }
        if (b == null) {
            a.team = 3 - a.team;
        } else {
            int t = a.team;
            a.team = b.team;
            b.team = t;
        }
        reply(s, "OK");
        gameChanged(g, null);
    }

    /** Every seat taken and every player ready: STARTGAME (with game and players) to all, then turns. */
    void startGame(Game g) {
        g.state = RUNNING;
        if (g.teamplay) { // the teams sit alternately: seat order is turn order
            Map<Integer, Integer> rank = new HashMap<>();
            int[] perTeam = new int[3];
            for (Member m : g.members) rank.put(m.acc.id, m.obs() ? 100 : perTeam[m.team]++ * 3 + m.team);
            g.members.sort(Comparator.comparingInt(m -> rank.get(m.acc.id)));
        }
        for (Member m : g.members) m.state = IN_GAME;
        String game = gameEntry(g), players = playersList(g);
        for (Member m : g.members) push(m.s, "STARTGAME", game, players);
        watchersChanged(g);
        lobbyChanged();
        nextTurn(g);
    }

    /** LEAVEGAME, DISCONNECT or a lost connection. */
    void leaveGame(Session s) {
        Game g = s.game;
        Member m = member(g, s);
        s.game = null;
        if (m == null || g.state == FINISHED) return;
        if (g.state == WAITING) {
            g.members.remove(m);
            if (m.creator || g.members.isEmpty()) { // the game closes: the others go back to the lobby
                for (Member other : g.members) {
                    push(other.s, "LEAVEGAME");
                    push(other.s, serverLine("The game " + g.name + " was closed: its creator left."));
                    other.s.game = null;
                }
                closeGame(g);
            } else {
                gameChanged(g, null);
            }
            return;
        }
        m.s = null;
        m.relay = false;
        if (m.obs()) {
            g.members.remove(m);
            playersChanged(g);
            lobbyChanged();
            return;
        }
        boolean wasAlive = m.state == IN_GAME;
        count(m, 0);
        if (wasAlive) {
            m.state = IN_LOBBY;
            clearArmy(g, m);
            toAudience(g, null, "REMOVEPLAYERSTOKENS" + SEP + m.fraction);
        }
        playersChanged(g);
        if (wasAlive && sidesAlive(g) <= 1) {
            finishImmediately(g, "opponentLeft");
            return;
        }
        lobbyChanged();
        if (!wasAlive) return;
        if (g.pushed == m && g.pusher.s != null) push(g.pusher.s, "FINISHPUSHING"); // nobody left to choose the hex
        if (g.pushed == m || g.pusher == m) g.pusher = g.pushed = null;
        if (g.mover == m) nextTurn(g);
    }

    // ------------------------------------------------------------------ games: playing

    void gameMove(Session s, String[] c, String text) {
        Game g = s.game;
        Member m = member(g, s);
        if (m == null || (g.state != RUNNING && g.state != FINAL_ROUND)) return;
        if (c[0].equals("FOCUS")) { // FOCUS■pid■1|0 carries no game id; observers send it too
            toAudience(g, s, text);
            return;
        }
        if (!m.alive() || num(arg(c, 2)) != g.id) return;
        switch (c[0]) {
            case "PLACE" -> { // PLACE■pid■gid■x■y■tokenID■dir■HP■isHQ■ownerID■flag
                Tok t = g.board.computeIfAbsent(num(arg(c, 5)), id -> new Tok());
                t.x = num(arg(c, 3));
                t.y = num(arg(c, 4));
                t.dir = num(arg(c, 6));
                if (num(arg(c, 7)) != -1) t.hp = num(arg(c, 7));
                t.hq = arg(c, 8).equalsIgnoreCase("true");
                t.owner = num(arg(c, 9));
                toAudience(g, s, text);
            }
            case "UNPLACE" -> {
                g.board.remove(num(arg(c, 3)));
                toAudience(g, s, text);
            }
            case "MAKEAVAIABLE" -> { // the token enters the first free slot, as in the client
                int token = num(arg(c, 3));
                m.tokensLeft = Math.max(0, num(arg(c, 4)));
                for (int i = 0; i < 3 && m.hand[0] != token && m.hand[1] != token && m.hand[2] != token; i++)
                    if (m.hand[i] == -1) m.hand[i] = token;
                toAudience(g, s, text);
            }
            case "MAKEUNAVAIABLE" -> {
                for (int i = 0; i < 3; i++) if (m.hand[i] == num(arg(c, 3))) m.hand[i] = -1;
                toAudience(g, s, text);
            }
            case "INFLICTWOUND" -> { // INFLICTWOUND■pid■gid■tokenID■dmg■attacker■segment■0
                toAudience(g, s, text);
                wound(g, m, num(arg(c, 3)), num(arg(c, 4)));
            }
            case "PUSH" -> { // PUSH■A■gid■B■pusherToken■pushedToken: B chooses where its token goes
                Member pushed = seatOf(g, num(arg(c, 3)));
                if (pushed == null || !pushed.alive()) {
                    push(s, "FINISHPUSHING");
                } else {
                    g.pusher = m;
                    g.pushed = pushed;
                    push(pushed.s, rec("PUSH", s.acc.id, arg(c, 4), arg(c, 5)));
                }
            }
            case "FINISHPUSHING" -> { // from B, for A only
                if (g.pushed == m) push(g.pusher.s, "FINISHPUSHING");
                g.pusher = g.pushed = null;
            }
            case "ENDOFTOKENS" -> { // the mover's bag is empty: every other player has one more turn
                if (g.finalRound || g.mover != m) return;
                g.finalRound = true;
                g.state = FINAL_ROUND;
                g.finalTurnsLeft = (int) seats(g).stream().filter(Member::alive).count() - 1;
                String players = playersList(g);
                toAudience(g, null, "UPDATEGAMEINFO", gameEntry(g), players);
                lobbyChanged();
            }
            case "TURNFINISHED" -> { // TURNFINISHED■pid■gid■n■byBattle
                if (g.mover != m) return;
                if (arg(c, 4).equalsIgnoreCase("true") || boardFull(g)) battle(g);
                nextTurn(g);
            }
            default -> { }
        }
    }

    /** Applies a wound the client reported: a token at 0 HP leaves the board; a wounded HQ costs its owner HP. */
    void wound(Game g, Member by, int tokenID, int dmg) {
        Tok t = g.board.get(tokenID);
        if (t == null) return;
        t.hp -= dmg;
        if (!t.hq) {
            if (t.hp <= 0) {
                g.board.remove(tokenID);
                toAudience(g, null, rec("UNPLACE", -1, g.id, tokenID));
            }
            return;
        }
        Member owner = seatOf(g, t.owner);
        if (owner == null || !owner.alive()) return;
        owner.hqhp = Math.max(0, owner.hqhp - dmg);
        toAudience(g, null, rec("UPDATEHQHP", owner.acc.id, owner.hqhp));
        if (g.mode == POINTS_MODE && dmg > 0 && owner.team != by.team) {
            by.points += dmg;
            toAudience(g, null, rec("UPDATEPOINTS", by.acc.id, by.points));
        }
        if (owner.hqhp > 0) return;
        owner.state = HQ_DESTROYED;
        clearArmy(g, owner);
        push(owner.s, "HQKILLED");
        toAudience(g, null, "REMOVEPLAYERSTOKENS" + SEP + owner.fraction);
        playersChanged(g);
        if (sidesAlive(g) <= 1) finish(g, false);
        else if (g.mover == owner) nextTurn(g);
    }

    /** HQ turns (0) in seat order, then 1, 2, and 3 for every later turn; out players are skipped. */
    void nextTurn(Game g) {
        g.pusher = g.pushed = null;
        if (sidesAlive(g) <= 1) {
            finish(g, false);
            return;
        }
        if (g.finalRound && g.finalTurnsLeft-- <= 0) {
            finish(g, true);
            return;
        }
        List<Member> seats = seats(g);
        int i = seats.indexOf(g.mover);
        do i = (i + 1) % seats.size(); while (!seats.get(i).alive());
        Member next = seats.get(i);
        int n = next.hadHQTurn ? Math.min(3, ++g.normalTurns) : 0;
        next.hadHQTurn = true;
        g.mover = next;
        push(next.s, "STARTTURN" + SEP + n);
    }

    /** No battle rules here: the battle is announced and ended. */
    void battle(Game g) {
        toAudience(g, null, "ANIMATEBATTLEINSCRIPTION", "BATTLEFINISHED");
    }

    /** The end of the final round, or one side left: 2 win, 1 draw, 0 loss by HQ hit points (points in points
     *  mode, summed per team), -1 for observers. */
    void finish(Game g, boolean lastBattle) {
        if (lastBattle) battle(g);
        Map<Integer, Integer> sideScore = new HashMap<>();
        Set<Integer> aliveSides = new HashSet<>();
        for (Member m : seats(g)) {
            sideScore.merge(m.team, score(g, m), Integer::sum);
            if (m.alive()) aliveSides.add(m.team);
        }
        int best = aliveSides.stream().mapToInt(sideScore::get).max().orElse(0);
        aliveSides.removeIf(side -> sideScore.get(side) < best);
        for (Member m : g.members) {
            int win = m.obs() ? -1 : !aliveSides.contains(m.team) ? 0 : aliveSides.size() > 1 ? 1 : 2;
            count(m, win);
            push(m.s, rec("FINISHGAME", win, m.obs() ? 0 : score(g, m)));
        }
        closeGame(g);
    }

    /** One side is left because the others left: FINISHGAMEIMMEDIATE with a Languages key as the cause. */
    void finishImmediately(Game g, String cause) {
        for (Member m : g.members) {
            count(m, m.alive() ? 2 : 0);
            push(m.s, "FINISHGAMEIMMEDIATE" + SEP + cause);
        }
        closeGame(g);
    }

    void closeGame(Game g) {
        g.state = FINISHED;
        g.mover = g.pusher = g.pushed = null;
        for (Member m : g.members) if (m.s != null && m.s.game == g) m.s.game = null;
        watchersChanged(g);
        lobbyChanged();
    }

    void count(Member m, int win) {
        if (m.counted || m.obs()) return;
        m.counted = true;
        m.acc.games++;
        if (win == 2) m.acc.wins++;
        if (win == 0) m.acc.losses++;
    }

    int score(Game g, Member m) {
        return g.mode == POINTS_MODE ? m.points : m.hqhp;
    }

    void clearArmy(Game g, Member m) {
        g.board.values().removeIf(t -> t.owner == m.acc.id);
        m.hand[0] = m.hand[1] = m.hand[2] = -1;
    }

    static boolean boardFull(Game g) {
        Set<Integer> hexes = new HashSet<>();
        for (Tok t : g.board.values()) hexes.add(t.x * 10 + t.y);
        return hexes.size() >= 19;
    }

    // ------------------------------------------------------------------ lookups

    static List<Member> seats(Game g) {
        List<Member> list = new ArrayList<>();
        for (Member m : g.members) if (!m.obs()) list.add(m);
        return list;
    }

    static Member member(Game g, Session s) {
        if (g != null) for (Member m : g.members) if (m.s == s) return m;
        return null;
    }

    static Member seatOf(Game g, int playerID) {
        if (g != null) for (Member m : seats(g)) if (m.acc.id == playerID) return m;
        return null;
    }

    static int teamSize(Game g, int team) {
        return (int) seats(g).stream().filter(m -> m.team == team).count();
    }

    /** Sides still playing: teams in a team game, players otherwise (a player's team id is its own id). */
    static int sidesAlive(Game g) {
        return (int) seats(g).stream().filter(Member::alive).map(m -> m.team).distinct().count();
    }

    /** Army ids of the game's sets: 1..4 standard, 5..8 their duplicates, 9, 10 Babel13, 11, 12 duel. */
    static List<Integer> armies(Game g) {
        List<Integer> ids = new ArrayList<>();
        for (int f = 1; f <= 12; f++) {
            if ((f <= 4 && g.standard) || (f <= 8 && f > 4 && g.standard && g.duplicates)
                    || ((f == 9 || f == 10) && g.babel) || (f >= 11 && g.duel)) ids.add(f);
        }
        return ids;
    }

    static boolean taken(Game g, int fraction) {
        return seats(g).stream().anyMatch(m -> m.fraction == fraction);
    }

    int freeArmy(Game g) {
        List<Integer> free = armies(g);
        free.removeIf(f -> taken(g, f));
        return free.isEmpty() ? -1 : free.get(random.nextInt(free.size()));
    }

    Session sessionOf(String nick) {
        for (Session s : sessions) if (s.acc.nick.equals(nick)) return s;
        return null;
    }

    // ------------------------------------------------------------------ small helpers

    static boolean validName(String s) {
        return s.length() >= 3 && s.length() <= 25 && !s.matches(".*[\u25a0\u2022\u00f7# ].*");
    }

    static String arg(String[] c, int i) {
        return i < c.length ? c[i] : "";
    }

    static boolean bool(String[] c, int i) {
        return arg(c, i).equalsIgnoreCase("true");
    }

    /** The fields from i on, joined again (chat text is the last field). */
    static String rest(String[] c, int i) {
        return i < c.length ? String.join(SEP, List.of(c).subList(i, c.length)) : "";
    }

    static String clip(String text) {
        return text.length() > 2000 ? text.substring(0, 2000) : text;
    }

    static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    static Thread daemon(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
        return t;
    }

    static void closeQuietly(java.io.Closeable c) {
        try {
            c.close();
        } catch (IOException e) {
            // already closed
        }
    }

    static void log(String line) {
        System.out.println(line);
    }
}
