/*
 * Checks Stemmer.stem on word pairs, each a word and its expected stem, chosen so that each one
 * hits a particular step or condition.
 */
package vallelin;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StemmerTest {
	// Each pair names a step of Porter's algorithm or one of its conditions.
	static final String[] STEMS = {
		"caresses", "caress", "ponies", "poni", "cats", "cat",	// 1a
		"feed", "feed", "agreed", "agre",	// 1b: m>0 for eed, the longest ending decides
		"plastered", "plaster", "sing", "sing",	// ContainsVowel
		"hopping", "hop", "falling", "fall",	// clean-up: double consonants but l, s, z
		"filing", "file", "failing", "fail",	// AddAnE
		"happy", "happi", "sky", "sky",	// 1c
		"relational", "relat", "conditional", "condit", "digitizer", "digit",	// 2
		"triplicate", "triplic", "hopeful", "hope", "goodness", "good",	// 3
		"revival", "reviv", "replacement", "replac", "adjustment", "adjust",	// 4: m>1
		"adoption", "adopt", "solution", "solut", "ration", "ration",	// 4: (*s or *t) ion
		"probate", "probat", "rate", "rate", "cease", "ceas",	// 5a, RemoveAnE
		"controll", "control", "roll", "roll",	// 5b
		"generalizations", "gener", "caf\u00e9s", "caf\u00e9s"	// all steps; not a..z
	};

	@Test
	public void stemsEachStepAndCondition() {
		// 'feed' stays because eed, the longest ending, fails on stem 'f' (m=0), and ed is then
		// not tried; the input word serves as the failure message.
		for (int i = 0; i < STEMS.length; i += 2)
			assertEquals(STEMS[i], STEMS[i + 1], Stemmer.stem(STEMS[i]));
	}
}
