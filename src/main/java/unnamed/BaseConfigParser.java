package unnamed;

import com.belvetec.ang.dto.ProfileItem;
import com.belvetec.ang.dto.V2rayConfig;

import java.net.URISyntaxException;

/** A link parser that also builds the V2Ray outbound of the profiles it makes. */
public abstract class BaseConfigParser extends ConfigConverter {

    public abstract ProfileItem parseLink(String str) throws URISyntaxException;

    public abstract V2rayConfig.OutboundBean toOutbound(ProfileItem profileItem);
}
