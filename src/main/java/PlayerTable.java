/*
 * Keeps the roster of a game as rows of six strings, filled once from a network request and then
 * changed by numbered events. The constructor reads the game name, the optional mode and the
 * maximum player count, slices the flat player list into rows, and resets the poller's delay to
 * its frequency. handleEvent then uses the ActorNr argument to update a row's status column, move
 * a removed player into the spare last row, add a new row in the first free slot, switch mode, or
 * adjust the poller's static timing settings. findRow is the shared lookup and leaves currentRow
 * on the last row it inspected.
 */
import java.util.Hashtable;

/**
 * Handles the list of players in the current game.
 * The Table is stored in a String[][] where the first index specifies a player, the Second:<br />
 * 0: ActorNr (String)<br />
 * 1: Username<br />
 * 2: Status<br />
 * 3: Skill<br />
 * 4: UserID<br />
 * 5: Lobby<br />
 */
public final class PlayerTable {

    static final Integer DEFAULT_CAPACITY = new Integer(15);

    private int maxPlayers;

    public byte mode = 1;

    private String name;

    private String[][] playerTable;

    private String[] currentRow;

    protected PlayerTable(NetRequest action, GameClient cb) {

        name = (String) action.getParam(NetworkPoller.__GAME);

        action.getParam(NetworkPoller.__SKILL);

        if (action.getParam(NetworkPoller.__EVENT) != null) {
            ((Byte) action.getParam(NetworkPoller.__EVENT)).byteValue();
        }

        if (action.getParam(NetworkPoller.__PLAYER_STATUS_SELF) != null) {
            mode = ((Byte) action.getParam(NetworkPoller.__PLAYER_STATUS_SELF)).byteValue();
        }

        maxPlayers = ((Integer) action.getParam(NetworkPoller.__PLAYER_COUNT)).intValue();

        ((Integer) action.getParam(NetworkPoller.__PLAYER_COUNTCUR)).intValue();

        String[] strings = (String[]) action.getParam(NetworkPoller.__PLAYER_LIST);
        // The table has one row more than maxPlayers: with maxPlayers 4, rows 0 to 3 hold players
        // and row 4 is the spare slot that case 2 of handleEvent fills.
        playerTable = new String[maxPlayers + 1][];

        // Extra strings that do not complete a group of six are ignored, so 14 strings give two
        // players.
        int e = strings.length / 6; /* Attributes per player */
        for (int i = 0; i < e; i++) {
            playerTable[i] = new String[6];
            System.arraycopy(strings, i * 6, playerTable[i], 0, 6);
        }

        ((Integer) action.getParam(NetworkPoller.__PLAYER_COUNTMAX)).intValue();
        NetworkPoller.pollDelay = NetworkPoller.pollFrequency;
    }

    public final String getName() {
        return name;
    }

    /**
     * Only rows below maxPlayers are compared against column 0, so the spare row is never found;
     * returns -1 when no row matches.
     */
    private int findRow(String id, int index) {

        int result = -1;

        for (int i = 0; i < maxPlayers; i++) {
            currentRow = playerTable[i];
            if ((currentRow != null) && id.equals(currentRow[0])) {
                result = i;
                break;
            }
        }
        return result;
    }

    private void setPlayerStatus(Integer actorNr, int status) {
        int index = findRow(actorNr.toString(), 0);

        if (index != -1) {
            // Unknown actors are ignored; the status is stored as its decimal string.
            playerTable[index][2] = String.valueOf(status);
        }
    }

    final void handleEvent(int eventCode, Hashtable args) {

        int row = 0;
        int i = 0;
        Integer uid = (Integer) args.get("ActorNr");

        switch (eventCode) {
        case 0:
            setPlayerStatus(uid, 1);
            break;
        case 1:
            setPlayerStatus(uid, 2);
            break;
        case 2:
            // In mode 1 a leaving player is taken out of the active rows; in other modes the row
            // stays in place with status 3.
            if (mode == 1) {
                Integer playerNr = uid;

                /* Move the player's row to the spare last slot */
                if ((row = findRow(playerNr.toString(), 0)) != -1) {
                    playerTable[row][2] = String.valueOf(3);

                    // The spare row holds only the latest removed player; a later removal
                    // overwrites it.
                    playerTable[maxPlayers] = playerTable[row];

                    playerTable[row] = null;
                }
            } else {
                setPlayerStatus(uid, 3);
            }
            break;
        case 3:
            mode = 3;
            break;
        case 4:
            mode = 2;
            break;
        case 5: /* A player is added to the table */
            /* args in this order: ActorNr, Username, Status, Skill, UserID, Lobby */

            String gameStatus = (String) args.get("Status");
            if (gameStatus == null) {
                gameStatus = String.valueOf(1);
            }
            int id = uid.intValue();
            String actorS = String.valueOf(id);
            String existingColumn = null;
            // Unlike findRow, this scan includes the spare row, so a player who was moved there is
            // treated as present and is not added again.
            for (i = 0; i < playerTable.length; i++) {
                currentRow = playerTable[i];
                if ((currentRow != null) && actorS.equals(currentRow[0])) {
                    existingColumn = currentRow[1];
                    break;
                }
            }

            if (existingColumn == null) {
                String[] field = {
                    uid.toString(),
                    (String) args.get("Username"),
                    gameStatus,
                    args.get("Skill").toString(),
                    (String) args.get("UserID"),
                    (String) args.get("Lobby")
                };
                int n = 0;
                // The first null row below maxPlayers receives the player; the spare row stays for
                // a removed player, and a full table drops the new one.
                for (n = 0; n < maxPlayers && (playerTable[n] != null); n++) {
                }
                if (n < maxPlayers) {
                    playerTable[n] = new String[6];
                    System.arraycopy(field, 0, playerTable[n], 0, 6);
                    System.out.println("playerAdd done");
                }
            }

            break;

        case 53: /* Adjusts the polling parameters */

            /* Frequency */
            if ((i = ((Integer) args.get("PollFreq")).intValue()) >= 0) {
                NetworkPoller.pollFrequency = i;
            }

            /* Idle */
            if ((i = ((Integer) args.get("PollIdle")).intValue()) >= 0) {
                NetworkPoller.pollIdle = i;
            }

            /* Mult */
            if ((i = ((Integer) args.get("PollMult")).intValue()) >= 0) {
                NetworkPoller.pollMultiplier = i;
            }

            break;
        }
    }
}
