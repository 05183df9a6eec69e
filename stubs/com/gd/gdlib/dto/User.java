// Stand-in for GDSDK's account type (com.gd.gdlib.dto, the chuxin publisher SDK), not served by
// the registry. The code only carries it (Plugin_login.GDLoginData); it has no members here.
package com.gd.gdlib.dto;

public class User {
}
