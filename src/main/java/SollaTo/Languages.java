/*
 * Holds the client's texts as static arrays with no logic. Every String[] key shown has exactly
 * two entries and every String[][] key exactly two rows, so adding a language means adding an
 * entry to every key, or a lookup with the new L throws ArrayIndexOutOfBoundsException. In a
 * String[][] row, each neighbouring pair of pieces has one gap between them, so n pieces take n-1
 * values; an empty last piece makes the text end on the last value. Within each String[][] key,
 * both rows have the same number of pieces.
 */
package SollaTo;

/**
 * All texts shown by the client, indexed by the language number L:
 * [0] English, [1] Polish.
 *
 * Most keys are String[] used as Languages.key[L]. The String[][] keys are
 * pieces put around values from the code: Languages.key[L][k].
 *
 * Keys must stay static and not private: NeuroGame.finishGameImmediate
 * looks up a String[] key by the name the server sends.
 */
class Languages {

    // ---- texts used by the client's code (142 keys, sorted by name) ----

    static String[] about = {
        "About",
        "O programie"
    };

    /**
     * The registration test expects the text built as accountCreated[L][0] + nick +
     * accountCreated[L][1] + password, for example "Account created.\nLogin: " + "abc" +
     * "\nPassword: " + "secret", so each piece carries its own line break and label.
     */
    static String[][] accountCreated = {
        {"Account created.\nLogin: ", "\nPassword: "},
        {"Konto zostało utworzone.\nLogin: ", "\nHasło: "}
    };

    /**
     * The gap falls before " (ms): ", and the second piece ends in a space, so any text written
     * after it stays apart; with abc in the gap the English reads "Ping of player abc (ms): ".
     */
    static String[][] actualPing = {
        {"Ping of player ", " (ms): "},
        {"Ping gracza ", " (ms): "}
    };

    static String[] addMoveNonsense = {
        "This unit was placed this turn, so it can still be moved freely. Giving it a move makes no sense.",
        "Ta jednostka została położona w tej turze, więc nadal można ją swobodnie przesuwać. Dodawanie jej ruchu nie ma sensu."
    };

    static String[] alertReceived = {
        "You have been alerted by: ",
        "Wzywa cię gracz: "
    };

    static String[] allSounds = {
        "All sounds",
        "Wszystkie dźwięki"
    };

    static String[] allSurroundedPush = {
        "This unit is surrounded on all sides and cannot be pushed back.",
        "Ta jednostka jest otoczona ze wszystkich stron i nie można jej odepchnąć."
    };

    /**
     * One line per command: the command, its arguments, a dash and a description, with optional
     * arguments in square brackets, as [nick] for /stats. The Polish text lists the same commands
     * in the same order and translates only the argument names and descriptions, so a command
     * renamed in one language has to be renamed in the other.
     */
    static String[] avaiableCommands = {
        "Available commands:\n"
            + "/msg <nick> <text> - private message to a player\n"
            + "/r <text> - reply to the last private message\n"
            + "/main <text> - message to the main chat (from a game)\n"
            + "/stats [nick] - statistics (yours, or the player's)\n"
            + "/players - logged players\n"
            + "/games - list of games\n"
            + "/settopic <topic> - set the topic\n"
            + "/ping <nick> - ping of a player\n"
            + "/top10 - the 10 best players\n"
            + "/alert <nick> - alert a player\n"
            + "/help - this list",
        "Dostępne komendy:\n"
            + "/msg <nick> <tekst> - prywatna wiadomość do gracza\n"
            + "/r <tekst> - odpowiedź na ostatnią prywatną wiadomość\n"
            + "/main <tekst> - wiadomość na główny czat (z gry)\n"
            + "/stats [nick] - statystyki (twoje lub gracza)\n"
            + "/players - zalogowani gracze\n"
            + "/games - lista gier\n"
            + "/settopic <temat> - ustawienie tematu\n"
            + "/ping <nick> - ping gracza\n"
            + "/top10 - 10 najlepszych graczy\n"
            + "/alert <nick> - wezwanie gracza\n"
            + "/help - ta lista"
    };

    static String[] avaiableFractions = {
        "Available armies",
        "Dostępne armie"
    };

    /**
     * Ends in a space in both languages, so whatever is written after it stays apart;
     * cancelPushing, finishTurn, gamesList and loggedPlayers end the same way.
     */
    static String[] avaiableTokens = {
        "Tokens left ",
        "Pozostałe żetony "
    };

    static String[] babelArmies = {
        "Babel13 armies",
        "Armie Babel13"
    };

    static String[] badEmailAddress = {
        "Invalid e-mail address.",
        "Nieprawidłowy adres e-mail."
    };

    static String[] battle = {
        "BATTLE!",
        "BITWA!"
    };

    static String[] battleSound = {
        "Battle sound",
        "Dźwięk bitwy"
    };

    static String[] beforeFinishTurnHQ = {
        "Place your HQ before you finish the turn.",
        "Przed zakończeniem tury połóż swój sztab."
    };

    /**
     * The gap falls inside the parentheses: with X as the value, the English reads "Do you want to
     * blow up the Clown (X)?".
     */
    static String[][] blowClown = {
        {"Do you want to blow up the Clown (", ")?"},
        {"Czy chcesz zdetonować Klauna (", ")?"}
    };

    static String[] bugCameOut = {
        "An error occurred. A bug report will be sent to the authors.\nPlease enter your e-mail address:",
        "Wystąpił błąd. Raport o błędzie zostanie wysłany do autorów.\nPodaj swój adres e-mail:"
    };

    static String[] cancel = {
        "Cancel",
        "Anuluj"
    };

    static String[] cancelPushing = {
        "Cancel push ",
        "Nie odpychaj "
    };

    static String[] cantAddMoveToDisabled = {
        "This unit is netted and cannot be given a move.",
        "Ta jednostka jest usieciowana i nie może otrzymać ruchu."
    };

    static String[] cantAddMoveToEnemy = {
        "You cannot give a move to an enemy unit.",
        "Nie możesz dać ruchu jednostce przeciwnika."
    };

    static String[] cantBattle0tokens = {
        "The final round has begun (a player has run out of tokens). You cannot play a Battle token now.",
        "Trwa ostatnia runda (jednemu z graczy skończyły się żetony). Nie możesz teraz zagrać żetonu Bitwy."
    };

    static String[] cantConnect = {
        "Cannot connect to the server at this address.",
        "Nie można połączyć się z serwerem pod tym adresem."
    };

    static String[] cantGrenadeAlly = {
        "You cannot throw the grenade at your own or an allied unit.",
        "Nie możesz rzucić granatu w swoją ani sojuszniczą jednostkę."
    };

    static String[] cantGrenadeDisabledHQ = {
        "Your HQ is netted, so you cannot use the Grenade.",
        "Twój sztab jest usieciowany, więc nie możesz użyć Granatu."
    };

    static String[] cantGrenadeHQ = {
        "The Grenade cannot target an HQ.",
        "Granatem nie można zaatakować sztabu."
    };

    static String[] cantGrenadeNotAdjacent = {
        "The target of the Grenade must be adjacent to your HQ.",
        "Cel Granatu musi sąsiadować z twoim sztabem."
    };

    static String[] cantHaveMoreMove = {
        "This unit already has the maximum movement.",
        "Ta jednostka ma już maksymalny ruch."
    };

    static String[] cantPushAlly = {
        "You cannot push back your own or an allied unit.",
        "Nie możesz odepchnąć swojej ani sojuszniczej jednostki."
    };

    static String[] cantReadResponse = {
        "Cannot read the server's response.",
        "Nie można odczytać odpowiedzi serwera."
    };

    static String[] cantSendBugReport = {
        "Cannot connect to the server to send the bug report.",
        "Nie można połączyć się z serwerem, aby wysłać raport o błędzie."
    };

    static String[] cantSendRequest = {
        "Cannot send the request to the server.",
        "Nie można wysłać żądania do serwera."
    };

    static String[] cantShootAllySniper = {
        "The Sniper cannot shoot your own or an allied unit.",
        "Snajper nie może strzelać do twojej ani sojuszniczej jednostki."
    };

    static String[] cantShootHQsniper = {
        "The Sniper cannot shoot an HQ.",
        "Snajper nie może strzelać do sztabu."
    };

    static String[] cantThrowBomb = {
        "The target cannot be on the edge of the board: all six neighbouring hexes must be on the board.",
        "Cel nie może leżeć na skraju planszy: wszystkie sześć sąsiednich pól musi być na planszy."
    };

    static String[] cantThrowHQ = {
        "You cannot throw away your HQ.",
        "Nie możesz odrzucić swojego sztabu."
    };

    /**
     * The limit of 2 is fixed text in both languages and reads no constant, so changing the rule
     * also means changing both strings; throwBeforeBattle states its count of 3 tokens the same
     * way.
     */
    static String[] cantUseMoreTokens = {
        "You cannot use more than 2 tokens in one turn.",
        "W jednej turze możesz użyć najwyżej 2 żetonów."
    };

    static String[] changeTeam = {
        "Change team",
        "Zmień drużynę"
    };

    /**
     * Describes the two selections a ChangeTeam request can carry: one ID to move or two IDs to
     * swap. ChangeTeam itself sends whatever IDs it is given.
     */
    static String[] changeTeamWarning = {
        "Select one player (to move to the other team) or two players (to swap them).",
        "Zaznacz jednego gracza (aby przenieść go do drugiej drużyny) lub dwóch graczy (aby ich zamienić)."
    };

    static String[] checkPing = {
        "Check ping",
        "Sprawdź ping"
    };

    static String[] chooseFraction = {
        "Army:",
        "Armia:"
    };

    static String[] clickOnCastler = {
        "Click on one of your units.",
        "Kliknij jedną ze swoich jednostek."
    };

    static String[] clickOnPusher = {
        "Click on your unit that will push.",
        "Kliknij swoją jednostkę, która ma odpychać."
    };

    /**
     * One gap, after "for " or "dla jednostki ", for the unit. The 3-minute limit is fixed text in
     * both languages and does not follow any timer value.
     */
    static String[][] clickOnTarget = {
        {"Choose a target for ", ": click on one of the highlighted tokens (after 3 minutes a target is chosen at random)."},
        {"Wybierz cel dla jednostki ", ": kliknij jeden z podświetlonych żetonów (po 3 minutach cel zostanie wybrany losowo)."}
    };

    static String[] clickOnTargetGrenade = {
        "Click on a target for the Grenade.",
        "Kliknij cel Granatu."
    };

    static String[] clickOnTargetSniper = {
        "Click on a target for the Sniper.",
        "Kliknij cel Snajpera."
    };

    /**
     * Three pieces give two gaps. The registration test expects confirmAccount[L][0] + nick +
     * confirmAccount[L][1] + password, and the third piece is empty in both languages, so the
     * question ends right after the password.
     */
    static String[][] confirmAccount = {
        {"Create a new account?\nLogin: ", "\nPassword: ", ""},
        {"Utworzyć nowe konto?\nLogin: ", "\nHasło: ", ""}
    };

    static String[] connectionLost = {
        "The connection to the server has been lost.",
        "Połączenie z serwerem zostało przerwane."
    };

    static String[] createGame = {
        "Create game",
        "Utwórz grę"
    };

    static String[] disabledAllyCastle = {
        "This unit is netted and cannot castle.",
        "Ta jednostka jest usieciowana i nie może wykonać roszady."
    };

    static String[] disabledAllyPush = {
        "This unit is netted and cannot push.",
        "Ta jednostka jest usieciowana i nie może odpychać."
    };

    static String[] donateUs = {
        "Donate",
        "Wesprzyj"
    };

    static String[] draw = {
        "Draw!",
        "Remis!"
    };

    static String[] duplicates = {
        "Duplicate armies",
        "Duplikaty armii"
    };

    static String[] error = {
        "Error",
        "Błąd"
    };

    static String[] exit = {
        "Log out",
        "Wyloguj"
    };

    static String[] finishTurn = {
        "Finish turn ",
        "Zakończ turę "
    };

    /**
     * Names the same four symbols as the login and game-name texts but, unlike them, no space. ■
     * (U+25A0) is the separator that ChangeTeam puts between the fields of its request.
     */
    static String[] forbiddenCharsChat = {
        "The message contains forbidden characters (■ • ÷ #).",
        "Wiadomość zawiera niedozwolone znaki (■ • ÷ #)."
    };

    static String[] forbiddenCharsGame = {
        "The game name contains forbidden characters (■ • ÷ # or a space).",
        "Nazwa gry zawiera niedozwolone znaki (■ • ÷ # lub spację)."
    };

    /**
     * The input-check test expects exactly this text, from both connect and registerAccount, for a
     * space or any of ■ • ÷ # in either the nick or the password, and expects no connection to be
     * opened.
     */
    static String[] forbiddenCharsLogin = {
        "The nick or password contains forbidden characters (■ • ÷ # or a space).",
        "Nick lub hasło zawiera niedozwolone znaki (■ • ÷ # lub spację)."
    };

    static String[] forbiddenCharsPass = {
        "The password contains forbidden characters (■ • ÷ # or a space).",
        "Hasło zawiera niedozwolone znaki (■ • ÷ # lub spację)."
    };

    static String[] friendlyGame = {
        "Friendly game",
        "Gra towarzyska"
    };

    /**
     * Capitalised like the classes Game and Player in this package. In an expression such as
     * Languages.Player, Java picks the field over the type, so Languages.Player[L] reads this
     * array.
     */
    static String[] Game = {
        "Game",
        "Gra"
    };

    static String[] gameName = {
        "Game name:",
        "Nazwa gry:"
    };

    static String[] gameOver = {
        "Game over",
        "Koniec gry"
    };

    static String[] gamesList = {
        "Games ",
        "Gry "
    };

    static String[] giveNickAlert = {
        "Give the player's nick: /alert <nick>",
        "Podaj nick gracza: /alert <nick>"
    };

    static String[] giveNickMsg = {
        "Give the recipient's nick and the text: /msg <nick> <text>",
        "Podaj nick odbiorcy i treść: /msg <nick> <tekst>"
    };

    static String[] giveNickPing = {
        "Give the player's nick: /ping <nick>",
        "Podaj nick gracza: /ping <nick>"
    };

    static String[] giveTextMsg = {
        "Type the text of the message.",
        "Wpisz treść wiadomości."
    };

    static String[] giveTextResponse = {
        "Type the text of the reply: /r <text>",
        "Wpisz treść odpowiedzi: /r <tekst>"
    };

    static String[] help = {
        "Help",
        "Pomoc"
    };

    /**
     * Worded as a yes/no question in both languages, unlike lose, which only states the result.
     */
    static String[] HQkilled = {
        "Your HQ has been destroyed. Do you want to keep watching the game?",
        "Twój sztab został zniszczony. Czy chcesz dalej oglądać grę?"
    };

    static String[] invalidAccount = {
        "No such account: ",
        "Nie ma takiego konta: "
    };

    static String[] invalidCommand = {
        "Unknown command. Type /help for the list of commands.",
        "Nieznana komenda. Wpisz /help, aby zobaczyć listę komend."
    };

    static String[] invalidGame = {
        "This game no longer exists.",
        "Ta gra już nie istnieje."
    };

    static String[] invalidGamePass = {
        "Wrong password for this game.",
        "Błędne hasło do tej gry."
    };

    static String[] joinGame = {
        "Join game",
        "Dołącz do gry"
    };

    static String[] leaveGame = {
        "Leave game",
        "Opuść grę"
    };

    static String[] loggedPlayers = {
        "Logged players ",
        "Zalogowani gracze "
    };

    static String[] lose = {
        "You lost.",
        "Porażka."
    };

    static String[] max25charsGame = {
        "The game name can have at most 25 characters.",
        "Nazwa gry może mieć najwyżej 25 znaków."
    };

    /**
     * The test refuses a 26-character nick or password with this text and accepts a nick of
     * exactly 25, so the limit of 25 is inclusive.
     */
    static String[] max25charsLogin = {
        "The nick and the password can have at most 25 characters each.",
        "Nick i hasło mogą mieć najwyżej po 25 znaków."
    };

    static String[] max25charsPass = {
        "The password can have at most 25 characters.",
        "Hasło może mieć najwyżej 25 znaków."
    };

    static String[] min1charPass = {
        "The password must have at least 1 character.",
        "Hasło musi mieć co najmniej 1 znak."
    };

    static String[] min3charsGame = {
        "The game name must have at least 3 characters.",
        "Nazwa gry musi mieć co najmniej 3 znaki."
    };

    /**
     * The input-check test expects this single text for a 2-character nick and for a 2-character
     * password alike, so the text has to name both fields.
     */
    static String[] min3charsLogin = {
        "The nick and the password must have at least 3 characters each.",
        "Nick i hasło muszą mieć co najmniej po 3 znaki."
    };

    static String[] noPlaceNoAdjacent = {
        "There is no free hex to push this unit to that is not adjacent to the pushing unit.",
        "Nie ma wolnego pola, na które można odepchnąć tę jednostkę, niesąsiadującego z jednostką odpychającą."
    };

    static String[] notAdjacentPush = {
        "This unit is not adjacent to the pushing unit.",
        "Ta jednostka nie sąsiaduje z jednostką odpychającą."
    };

    static String[] notAdjacentToAnyCastle = {
        "This unit is not adjacent to any of your units it could swap places with.",
        "Ta jednostka nie sąsiaduje z żadną twoją jednostką, z którą mogłaby się zamienić miejscami."
    };

    static String[] notAdjacentToAnyPush = {
        "This unit is not adjacent to any enemy unit.",
        "Ta jednostka nie sąsiaduje z żadną jednostką przeciwnika."
    };

    /**
     * The gap takes the nick: "Player " + "abc" + " is not logged in." gives the full sentence.
     */
    static String[][] notLoggedIn = {
        {"Player ", " is not logged in."},
        {"Gracz ", " nie jest zalogowany."}
    };

    static String[] nPlayers = {
        "Players:",
        "Liczba graczy:"
    };

    /**
     * The lobby title checked by the tests ends in Player[L] followed directly by the nick, so the
     * trailing space separates them: "Player: " + "abc" gives "Player: abc".
     */
    static String[] Player = {
        "Player: ",
        "Gracz: "
    };

    static String[] players = {
        "Players",
        "Gracze"
    };

    static String[] playersList = {
        "Players in the game",
        "Gracze w grze"
    };

    static String[] playersListInGame = {
        "Players in this game",
        "Gracze w tej grze"
    };

    static String[] pointsMode = {
        "Points",
        "Na punkty"
    };

    static String[] privGame = {
        "Private game",
        "Gra prywatna"
    };

    static String[] pushChoose = {
        "Click on one of the highlighted hexes.",
        "Kliknij jedno z podświetlonych pól."
    };

    static String[] pushedWebbed = {
        "This unit is netted and cannot be pushed back.",
        "Ta jednostka jest usieciowana i nie można jej odepchnąć."
    };

    /**
     * Four pieces give three gaps: the pushing player, the pushing unit, then the pushed unit,
     * with the last piece closing the sentence. The 3-minute limit is fixed text here too.
     */
    static String[][] pushInfo = {
        {"Player ", ": unit ", " is pushing back your unit ",
            ". Click on one of the highlighted hexes to choose where it retreats (after 3 minutes a hex is chosen at random)."},
        {"Gracz ", ": jednostka ", " odpycha twoją jednostkę ",
            ". Kliknij jedno z podświetlonych pól, aby wybrać, dokąd się wycofa (po 3 minutach pole zostanie wybrane losowo)."}
    };

    static String[] pushWait = {
        "Wait while your opponent chooses where the pushed unit retreats.",
        "Poczekaj, aż przeciwnik wybierze, dokąd wycofa się odepchnięta jednostka."
    };

    /**
     * Three pieces give two gaps, the unit and then the initiative. For unit X and initiative 2
     * the English reads "Quartermaster: should X attack once more in initiative 2?".
     */
    static String[][] quartermasterAsk = {
        {"Quartermaster: should ", " attack once more in initiative ", "?"},
        {"Kwatermistrz: czy jednostka ", " ma zaatakować ponownie w inicjatywie ", "?"}
    };

    static String[] quartermasterYesNo = {
        "Yes, use the Quartermaster",
        "Tak, użyj Kwatermistrza"
    };

    static String[] ready = {
        "Ready",
        "Gotowy"
    };

    static String[] restartTurn = {
        "Restart turn",
        "Cofnij turę"
    };

    /**
     * selectAvaiableToken and throwBeforeBattle ask for the action that throwAway labels, and all
     * three use the same verb in each language, odrzucić in Polish.
     */
    static String[] selectAvaiableToken = {
        "Select one of your available tokens to throw away.",
        "Zaznacz jeden ze swoich dostępnych żetonów, aby go odrzucić."
    };

    static String[] selectCastledToken = {
        "Now click on the adjacent unit of yours to swap places with.",
        "Teraz kliknij sąsiednią jednostkę, z którą chcesz zamienić się miejscami."
    };

    static String[] selectFractionAndGameWarning = {
        "Select a game and an army first.",
        "Najpierw wybierz grę i armię."
    };

    static String[] selectFractionWarning = {
        "Select an army first.",
        "Najpierw wybierz armię."
    };

    static String[] selectPushingToken = {
        "Now click on the enemy unit to push back.",
        "Teraz kliknij jednostkę przeciwnika, którą chcesz odepchnąć."
    };

    static String[] selectToAddMove = {
        "Select a unit to give the move to.",
        "Zaznacz jednostkę, której chcesz dać ruch."
    };

    static String[] selectTokenToPush = {
        "Select the enemy unit to push back.",
        "Zaznacz jednostkę przeciwnika do odepchnięcia."
    };

    static String[] send = {
        "Send",
        "Wyślij"
    };

    static String[] sendAlert = {
        "Send alert",
        "Wezwij gracza"
    };

    static String[] sendPM = {
        "Send private message",
        "Wyślij prywatną wiadomość"
    };

    static String[] sentBugReport = {
        "The bug report has been sent. Thank you!",
        "Raport o błędzie został wysłany. Dziękujemy!"
    };

    static String[] SERVER = {
        "SERVER",
        "SERWER"
    };

    static String[] serverNotRespondingGame = {
        "The server is not responding.",
        "Serwer nie odpowiada."
    };

    static String[] showStats = {
        "Show statistics",
        "Pokaż statystyki"
    };

    static String[] sound = {
        "Sound",
        "Dźwięk"
    };

    static String[] standard = {
        "Standard",
        "Standard"
    };

    static String[] teamplay = {
        "Team play",
        "Gra drużynowa"
    };

    static String[] throwAway = {
        "Throw away",
        "Odrzuć"
    };

    static String[] throwBeforeBattle = {
        "You have 3 tokens: throw one away before you play a Battle token.",
        "Masz 3 żetony: odrzuć jeden, zanim zagrasz żeton Bitwy."
    };

    static String[] to = {
        "To ",
        "Do "
    };

    static String[] tokensDescriptions = {
        "Token descriptions",
        "Opisy żetonów"
    };

    static String[] tokensOutlook = {
        "Token look",
        "Wygląd żetonów"
    };

    static String[] toMain = {
        "To main chat: ",
        "Na główny czat: "
    };

    /**
     * Ends in a line break in both languages, so a list written after it starts on its own line.
     */
    static String[] top10list = {
        "Top 10 players:\n",
        "10 najlepszych graczy:\n"
    };

    static String[] turnTimeLimit = {
        "Turn time limit:",
        "Limit czasu tury:"
    };

    static String[] typePassword = {
        "Type password",
        "Wpisz hasło"
    };

    /**
     * The test gets this text for a host name that cannot be resolved, but cantConnect for an
     * address that resolves where nothing answers. The two keys therefore tell a failed name
     * lookup apart from a connection that cannot be made.
     */
    static String[] unresolvedAddress = {
        "Cannot find the server address.",
        "Nie można odnaleźć adresu serwera."
    };

    static String[] vampireMode = {
        "Vampire",
        "Wampir"
    };

    static String[] version = {
        "version",
        "wersja"
    };

    static String[] view = {
        "View",
        "Widok"
    };

    static String[] visitFacebook = {
        "Visit us on Facebook",
        "Odwiedź nas na Facebooku"
    };

    static String[] visitForums = {
        "Visit the forum",
        "Odwiedź forum"
    };

    static String[] win = {
        "You won!",
        "Zwycięstwo!"
    };

    static String[] yourPoints = {
        "Your points: ",
        "Twoje punkty: "
    };

    /**
     * Ends in ": " like yourPoints, so a value written after it is set off by the space.
     */
    static String[] yoursHQHP = {
        "Your HQ's hit points: ",
        "Punkty życia twojego sztabu: "
    };

    // ---- further texts, by the class that shows them ----

    // ConnectDialog (the login dialog)
    static String[] serverAddress = {
        "Server address:",
        "Adres serwera:"
    };

    /**
     * The same word in both languages, yet still given twice, because every key is read by the
     * index L.
     */
    static String[] nick = {
        "Nick:",
        "Nick:"
    };

    static String[] password = {
        "Password:",
        "Hasło:"
    };

    /**
     * The tests compare ConnectDialog's okButton text with logIn[1] and its languageButton text
     * with language[1] after Polish is picked, so those asserts follow these fields.
     */
    static String[] logIn = {
        "Log in",
        "Zaloguj"
    };

    static String[] register = {
        "Register",
        "Zarejestruj"
    };

    static String[] language = {
        "Language",
        "Język"
    };

    // Direction: [L][i], i = 0..5 relative to the token's facing, clockwise
    static String[][] directions = {
        {"Front", "Front right", "Back right", "Back", "Back left", "Front left"},
        {"Przód", "Prawy przód", "Prawy tył", "Tył", "Lewy tył", "Lewy przód"}
    };

    // GamesListRenderer: state of a game
    static String[] waitingForPlayers = {
        "waiting",
        "oczekuje"
    };

    /**
     * The second of the two game-state words. Each is one lower-case word in each language.
     */
    static String[] gameRunning = {
        "running",
        "trwa"
    };

    // Sent by the server as the cause in FINISHGAMEIMMEDIATE (read by reflection)
    static String[] opponentLeft = {
        "Your opponent left the game.",
        "Twój przeciwnik opuścił grę."
    };
}
