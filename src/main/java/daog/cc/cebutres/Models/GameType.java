/*
 * Record of a game type: private id and name fields only.
 */
package daog.cc.cebutres.Models;

public class GameType {
    private String id;
    private String name;
}
