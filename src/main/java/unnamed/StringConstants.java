package unnamed;

public interface StringConstants {
    String stringConstant01 = StringDecoder.decode("",
            "");
    String stringConstant02 = StringDecoder.decode("", "");
    String stringConstant03 = StringDecoder.decode("", "");
    String stringConstant04 = StringDecoder.decode("", "");
    String stringConstant05 = StringDecoder.decode("", "");
    String stringConstant06 = StringDecoder.decode("", "");
    String stringConstant07 = StringDecoder.decode("", "");
    String stringConstant08 = StringDecoder.decode("", "");
    String stringConstant09 = StringDecoder.decode("", "");
    String stringConstant10 = StringDecoder.decode("", "");
    String stringConstant11 = StringDecoder.decode("", "");
    String stringConstant12 = StringDecoder.decode("", "");
    String stringConstant13 = StringDecoder.decode("", "");
    String stringConstant14 = StringDecoder.decode("", "");
    String stringConstant15 = StringDecoder.decode("", "");
    String stringConstant16 = StringDecoder.decode("", "");
    String stringConstant17 = StringDecoder.decode("", "");
    String stringConstant18 = StringDecoder.decode("", "");
    String stringConstant19 = StringDecoder.decode("", "");

    String[] stringArray01 = new String[]{StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", "")};

    String[] stringArray02 = new String[]{StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
            StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
            StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
            StringDecoder.decode("", "")};

    String[] stringArray03 = new String[]{StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
            StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
            StringDecoder.decode("", ""), StringDecoder.decode("", "")};

    String stringConstant20 = FileHelper.caesarShift(StringDecoder.decode("", ""));
    String stringConstant21 = FileHelper.caesarShift(StringDecoder.decode("", ""));
    String stringConstant22 = FileHelper.caesarShift(StringDecoder.decode("", ""));
    String stringConstant23 = FileHelper.caesarShift(StringDecoder.decode("", ""));
    String stringConstant24 = FileHelper.caesarShift(StringDecoder.decode("", ""));
    String stringConstant25 = FileHelper.caesarShift(StringDecoder.decode("", ""));
    String stringConstant26 = FileHelper.caesarShift(StringDecoder.decode("", ""));
    String stringConstant27 = FileHelper.caesarShift(StringDecoder.decode("", ""));
    String stringConstant28 = FileHelper.caesarShift(StringDecoder.decode("", ""));
    String stringConstant29 = FileHelper.caesarShift(StringDecoder.decode("", ""));
    String stringConstant30 = FileHelper.caesarShift(StringDecoder.decode("", ""));
    String stringConstant31 = FileHelper.caesarShift(StringDecoder.decode("", ""));
    String stringConstant32 = FileHelper.caesarShift(StringDecoder.decode("", ""));
    String stringConstant33 = FileHelper.caesarShift(StringDecoder.decode("", ""));
    String stringConstant34 = FileHelper.caesarShift(StringDecoder.decode("", ""));
    String stringConstant35 = FileHelper.caesarShift(StringDecoder.decode("", ""));
    String stringConstant36 = FileHelper.caesarShift(StringDecoder.decode("", ""));
    String stringConstant37 = FileHelper.caesarShift(StringDecoder.decode("", ""));
    String stringConstant38 = FileHelper.caesarShift(StringDecoder.decode("", ""));
    String stringConstant39 = FileHelper.caesarShift(StringDecoder.decode("", ""));
    String stringConstant40 = FileHelper.caesarShift(StringDecoder.decode("", ""));
    String stringConstant41 = FileHelper.caesarShift(StringDecoder.decode("", ""));
    String stringConstant42 = FileHelper.caesarShift(StringDecoder.decode("", ""));
    String stringConstant43 = FileHelper.caesarShift(StringDecoder.decode("", ""));
    String stringConstant44 = FileHelper.caesarShift(StringDecoder.decode("", ""));
    String stringConstant45 = FileHelper.caesarShift(StringDecoder.decode("", ""));
    String stringConstant46 = FileHelper.caesarShift(StringDecoder.decode("", ""));
    String stringConstant47 = FileHelper.caesarShift(StringDecoder.decode("", ""));
    String stringConstant48 = FileHelper.caesarShift(StringDecoder.decode("", ""));
    String stringConstant49 = FileHelper.caesarShift(StringDecoder.decode("", ""));
    String stringConstant50 = FileHelper.caesarShift(StringDecoder.decode("", ""));
    String stringConstant51 = FileHelper.caesarShift(StringDecoder.decode("", ""));
    String stringConstant52 = FileHelper.caesarShift(StringDecoder.decode("", ""));
    String stringConstant53 = FileHelper.caesarShift(StringDecoder.decode("", ""));
    String stringConstant54 = FileHelper.caesarShift(StringDecoder.decode("", ""));
    String stringConstant55 = FileHelper.caesarShift(StringDecoder.decode("", ""));
    String stringConstant56 = FileHelper.caesarShift(StringDecoder.decode("", ""));
    String stringConstant57 = FileHelper.caesarShift(StringDecoder.decode("", ""));
    String stringConstant58 = FileHelper.caesarShift(StringDecoder.decode("", ""));
    String stringConstant59 = FileHelper.caesarShift(StringDecoder.decode("", ""));
    String stringConstant60 = FileHelper.caesarShift(StringDecoder.decode("", ""));
    String stringConstant61 = FileHelper.caesarShift(StringDecoder.decode("", ""));
    String stringConstant62 = FileHelper.caesarShift(StringDecoder.decode("", ""));
    String stringConstant63 = FileHelper.caesarShift(StringDecoder.decode("", ""));
    String stringConstant64 = FileHelper.caesarShift(StringDecoder.decode("", ""));
    String stringConstant65 = FileHelper.caesarShift(StringDecoder.decode("", ""));
    String stringConstant66 = FileHelper.caesarShift(StringDecoder.decode("", ""));
    String stringConstant67 = FileHelper.caesarShift(StringDecoder.decode("", ""));
    String stringConstant68 = FileHelper.caesarShift(StringDecoder.decode("", ""));
    String stringConstant69 = FileHelper.caesarShift(StringDecoder.decode("", ""));
    String stringConstant70 = FileHelper.caesarShift(StringDecoder.decode("", ""));
    String stringConstant71 = FileHelper.caesarShift(StringDecoder.decode("", ""));
    String stringConstant72 = FileHelper.caesarShift(StringDecoder.decode("", ""));
    String stringConstant73 = FileHelper.caesarShift(StringDecoder.decode("", ""));
    String stringConstant74 = FileHelper.caesarShift(StringDecoder.decode("", ""));
    String stringConstant75 = FileHelper.caesarShift(StringDecoder.decode("", ""));
    String stringConstant76 = FileHelper.caesarShift(StringDecoder.decode("", ""));
    String stringConstant77 = FileHelper.caesarShift(StringDecoder.decode("", ""));
    String stringConstant78 = FileHelper.caesarShift(StringDecoder.decode("", ""));
    String stringConstant79 = FileHelper.caesarShift(StringDecoder.decode("", ""));
    String stringConstant80 = FileHelper.caesarShift(StringDecoder.decode("", ""));
    String stringConstant81 = FileHelper.caesarShift(StringDecoder.decode("", ""));
    String stringConstant82 = FileHelper.caesarShift(StringDecoder.decode("", ""));
    String stringConstant83 = FileHelper.caesarShift(StringDecoder.decode("", ""));
    String stringConstant84 = FileHelper.caesarShift(StringDecoder.decode("", ""));
    String stringConstant85 = FileHelper.caesarShift(StringDecoder.decode("", ""));
    String stringConstant86 = FileHelper.caesarShift(StringDecoder.decode("", ""));
    String stringConstant87 = FileHelper.caesarShift(StringDecoder.decode("", ""));
    String stringConstant88 = FileHelper.caesarShift(StringDecoder.decode("", ""));
    String stringConstant89 = FileHelper.caesarShift(StringDecoder.decode("", ""));
    String stringConstant90 = FileHelper.caesarShift(StringDecoder.decode("", ""));
    String stringConstant91 = FileHelper.caesarShift(StringDecoder.decode("", ""));
    String stringConstant92 = FileHelper.caesarShift(StringDecoder.decode("", ""));
    String stringConstant93 = FileHelper.caesarShift(StringDecoder.decode("", ""));
    String stringConstant94 = FileHelper.caesarShift(StringDecoder.decode("", ""));
    String stringConstant95 = FileHelper.caesarShift(StringDecoder.decode("", ""));
    String stringConstant96 = FileHelper.caesarShift(StringDecoder.decode("", ""));
    String stringConstant97 = FileHelper.caesarShift(StringDecoder.decode("", ""));
    String stringConstant98 = FileHelper.caesarShift(StringDecoder.decode("", ""));
    String stringConstant99 = FileHelper.caesarShift(StringDecoder.decode("", ""));
    String stringConstant100 = FileHelper.caesarShift(StringDecoder.decode("", ""));
    String stringConstant101 = FileHelper.caesarShift(StringDecoder.decode("", ""));
    String stringConstant102 = FileHelper.caesarShift(StringDecoder.decode("", ""));
    String stringConstant103 = FileHelper.caesarShift(StringDecoder.decode("", ""));
    String stringConstant104 = FileHelper.caesarShift(StringDecoder.decode("", ""));
    String stringConstant105 = FileHelper.caesarShift(StringDecoder.decode("", ""));
    String stringConstant106 = FileHelper.caesarShift(StringDecoder.decode("", ""));
    String stringConstant107 = FileHelper.caesarShift(StringDecoder.decode("", ""));
    String stringConstant108 = FileHelper.caesarShift(StringDecoder.decode("", ""));
    String stringConstant109 = FileHelper.caesarShift(StringDecoder.decode("", ""));
    String stringConstant110 = FileHelper.caesarShift(StringDecoder.decode("", ""));
    String stringConstant111 = FileHelper.caesarShift(StringDecoder.decode("", ""));
    String stringConstant112 = FileHelper.caesarShift(StringDecoder.decode("", ""));
    String stringConstant113 = FileHelper.caesarShift(StringDecoder.decode("", ""));
    String stringConstant114 = FileHelper.caesarShift(StringDecoder.decode("", ""));
    String stringConstant115 = FileHelper.caesarShift(StringDecoder.decode("", ""));
    String stringConstant116 = FileHelper.caesarShift(StringDecoder.decode("", ""));
    String stringConstant117 = FileHelper.caesarShift(StringDecoder.decode("", ""));
    String stringConstant118 = FileHelper.caesarShift(StringDecoder.decode("", ""));
    String stringConstant119 = FileHelper.caesarShift(StringDecoder.decode("", ""));
    String stringConstant120 = FileHelper.caesarShift(StringDecoder.decode("", ""));
    String stringConstant121 = FileHelper.caesarShift(StringDecoder.decode("", ""));
}
