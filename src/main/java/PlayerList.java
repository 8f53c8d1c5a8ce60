import java.util.Hashtable;

/**
 * Player table built from a lobby reply and updated by onEvent. Each row holds six strings:
 * number, name, status, skill, id and lobby.
 */
public final class PlayerList
{
    public String gameName;

    public byte playerState = 1;

    public static final Integer maxPlayers = new Integer(15);

    /** id amount */
    public int playerCount;

    /** { num, name, status, skill, id, lobby } */
    public String[][] players;
    public String[] currentPlayer;


    public PlayerList(NetRequest tid, GameClient client)
    {
        // extract relevant part of tid
        gameName = (String) tid.getParam(NetworkPoller.__GAME);

        tid.getParam(NetworkPoller.__SKILL);

        if (tid.getParam(NetworkPoller.__EVENT) != null)
            ((Byte) tid.getParam(NetworkPoller.__EVENT)).byteValue();

        if (tid.getParam(NetworkPoller.__PLAYER_STATUS_SELF) != null)
            playerState = ((Byte) tid.getParam(NetworkPoller.__PLAYER_STATUS_SELF)).byteValue();

        // A negative count is clamped to 0, which leaves a table of one slot.
        playerCount = ((Integer) tid.getParam(NetworkPoller.__PLAYER_COUNT)).intValue();
        if (playerCount < 0) playerCount = 0;

        ((Integer) tid.getParam(NetworkPoller.__PLAYER_COUNTCUR)).intValue();

        // see that the player-table is large enough (one slot more than the player count)
        players = new String[playerCount + 1][];

        String[] temp = (String[]) tid.getParam(NetworkPoller.__PLAYER_LIST);
        // players has playerCount + 1 slots, and the extra one is where removePlayer puts a
        // leaving player. Entries beyond the table are dropped; e.g. 20 strings with playerCount 2
        // copy three players.
        int listed = Math.min(temp.length / 6, players.length);
        for (int i = 0; i < listed; i++) {
            players[i] = new String[6];
            System.arraycopy(temp, i * 6, players[i], 0, 6);//copy 6 strings
        }

        ((Integer) tid.getParam(NetworkPoller.__PLAYER_COUNTMAX)).intValue();

        // reset poll delay to the poll frequency
        NetworkPoller.pollDelay = NetworkPoller.pollFrequency;

    }

    /**
     * or null if not found
     */
    private String getPlayerName(int playerNum) {
        return getPlayerField(playerNum, 1);
    }

    /**
     * @param playerNum
     * @param index 0 = playerNum
     *              1 = playerName
     *              2 = playerStatus
     *              3 = playerSkill
     *              4 = playerId
     *              5 = playerLobby
     * @return the field, or null if not found
     */
    private String getPlayerField(int playerNum, int index) {
        // Matches field 0 against the number as decimal text and returns the first match.
        // currentPlayer is left on the last row scanned.
        if (index > 5 || index < 0) return null;

        // convert argument
        String c = String.valueOf(playerNum);//int to String

        // force complete rescan of players
        for (int i = 0; i < players.length; i++) {
            currentPlayer = players[i];

            // if list-entry is not filled
            if (currentPlayer == null) continue;

            if (c.equals(currentPlayer[0])) //if ActorNr matches
                return currentPlayer[index];
        }
        return null;
    }

    /**
     * NOTE: items are compared exact (case-sensitive and whitespace)
     * returns -1 if element was not found
     * @param value
     * @param index 0: by ActorNr
     *              1: by UserName
     *              4: by UserId
     *              5: by Lobby
     */
    private int indexOf(String value, int index) {
        // force complete rescan of players
        for (int i = 0; i < playerCount; i++) {
            // Scans only the first playerCount slots, so the extra last slot is never matched.
            currentPlayer = players[i];

            // if list-entry is not filled
            if (currentPlayer == null) continue;

            if (value.equals(currentPlayer[index])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * adds player to PlayerList
     * @param currentPlayer
     */
    private void addPlayer(String[] currentPlayer) {

        // add new player on the first free slot we find; the last slot stays for removePlayer
        int i = 0;
        while (i < playerCount && players[i] != null) ++i;
        // When no slot is free the player is dropped without notice.
        if (i >= playerCount) return;
            players[i] = new String[6];
            System.arraycopy(currentPlayer, 0, players[i], 0, 6);

        System.out.println("playerAdd done");
    }

    /** remove by moving to highest player-number */
    private void removePlayer(Integer playerNum) {
        // find player
        int i;
        if ((i = indexOf(playerNum.toString(), 0)) != -1) {
            // Status 3 marks the player as gone. The row then moves to slot playerCount,
            // overwriting whatever was there.
            players[i][2] = String.valueOf(3);

            // move to the last slot
            players[playerCount] = players[i];
            players[i] = null;
        }
    }

    /** change playerStatus for one player */
    private void setPlayerStatus(Integer playerNum, int status) {

        // find player
        int i;
        if ((i = indexOf(playerNum.toString(), 0)) != -1) {
            players[i][2] = String.valueOf(status);
        }
    }

    public final void onEvent(int event, Hashtable data) {
        Object temp = null;
        // Every event reads ActorNr, though only events 0 to 2 and 5 use it.
        Integer actorNr = (Integer)data.get("ActorNr");

        switch (event) {
            case 0:
                setPlayerStatus(actorNr, 1);
                break;

            case 1:
                setPlayerStatus(actorNr, 2);
                break;

            case 2:
                // When playerState is 1 a leaving player is moved out; otherwise the row stays in
                // place with status 3.
                if (playerState == 1) {
                    removePlayer(actorNr);
                } else {
                    setPlayerStatus(actorNr, 3);
                }
                break;

            case 3:
                playerState = 3;
                break;

            case 4:
                playerState = 2;
                break;

            case 5:{
                temp = data.get("Status");
                String playerStatus = null;
                // A missing status defaults to "1".
                if (temp == null) playerStatus = String.valueOf(1);
                else playerStatus = (String) temp;

                // check if player already exists
                temp = getPlayerName(actorNr.intValue());
                // A number already in the table is ignored, so a repeated join event adds no
                // duplicate.
                if (temp != null) {
                    return;
                }

                // add new player
                addPlayer(new String[]{
                    actorNr.toString(),
                    (String)data.get("Username"),
                    playerStatus,
                    data.get("Skill").toString(),
                    (String)data.get("UserID"),
                    (String)data.get("Lobby"),
                });

                break;
            }

            case 53:{
                int pollFreq = ((Integer)data.get("PollFreq")).intValue();
                // Negative values leave the current poll settings unchanged.
                if (pollFreq >= 0) NetworkPoller.pollFrequency = pollFreq;

                int pollIdle = ((Integer)data.get("PollIdle")).intValue();
                if (pollIdle >= 0) NetworkPoller.pollIdle = pollIdle;

                int pollMult = ((Integer)data.get("PollMult")).intValue();
                if (pollMult >= 0) NetworkPoller.pollMultiplier = pollMult;
                break;
            }
        }
    }
}
