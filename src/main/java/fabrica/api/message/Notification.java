/*
 * Sends a notification as a type string and an argument string. The type constants are plain
 * strings whose values go over the wire as they are, so changing a value changes what is sent even
 * if the constant name stays the same. copyFrom copies both fields and returns this so that calls
 * can be chained. Null fields are written as empty strings, and read leaves them empty.
 */
package fabrica.api.message;

import fabrica.network.Message;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;

import java.io.IOException;

public class Notification extends Message
{
    /**
     * Not used by read or write, so a category is never part of the encoded message.
     */
    public enum NotificationCategory
    {
        Accomplishment,
        Notice,
    }

    // Constants
    public static final String ClanInfoUpdated = "ClanInfoUpdated";
    
    public static final String ClanStateUp = "ClanStateUp";
    public static final String ClanStateDown = "ClanStateDown";
        
    public static final String ClanMemberRoleUpdate = "ClanMemberRoleUpdate";
    public static final String ClanMemberLeft = "ClanMemberLeft";
    public static final String ClanMemberRemoved = "ClanMemberRemoved";
    
    public static final String ClanMemberRequest = "ClanMemberRequest";
    
    public static final String InvalidName = "InvalidName";
    
    public static final String NameChangesLimit = "NameChangesLimit";
    public static final String NameChangesAllowed = "NameChangesAllowed";
    public static final String PremiumCreditProduced = "PremiumCreditProduced";
    public static final String PremiumCreditPurchased = "PremiumCreditPurchased";
    public static final String PremiumCreditEarned = "PremiumCreditEarned";
    public static final String GameCreditProduced = "GameCreditProduced";
    public static final String GameCreditPurchased = "GameCreditPurchased";
    public static final String GeneralDialog = "GeneralDialog";
    
    public static final String LevelUp = "LevelUp";

    public static final String PremiumCreditRewarded = "PremiumCreditRewarded";
    public static final String GameCreditRewarded = "GameCreditRewarded";
    public static final String ItemRewarded = "ItemRewareded";
    
    public static final String QuestCompleted = "QuestCompleted";
    
    public static final String SupportTrapped = "SupportTrapped";
    
    public String type;
    public String argument;

    public Notification() {}

    public Notification(String type, String argument)
    {
        this.type = type;
        this.argument = argument;
    }

    public Notification copyFrom(Notification src)
    {
        this.type = src.type;
        this.argument = src.argument;
        return this;
    }
    
    @Override
    public void read(MessageInputStream in, short version) throws IOException
    {
        // Reads in the same order that write emits: type first, then argument.
        type = in.readUTF();
        argument = in.readUTF();
    }

    @Override
    public void write(MessageOutputStream out) throws IOException
    {
        out.writeUTF(type == null ? "" : type);
        out.writeUTF(argument == null ? "" : argument);
    }
}
